/*
 * A name and path pair for a folder to search, fixed in the constructor and only read afterwards.
 */
package com.talralor.audiouapp.model.entity;

import java.io.Serializable;

/**
 * A folder that can be searched for audio files.
 */
public class FolderEntity implements Serializable {

    /**
     * A fixed UID keeps serialised objects readable across recompiles.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String path;

    public FolderEntity(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
