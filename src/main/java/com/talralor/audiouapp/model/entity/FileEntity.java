/*
 * Describes an audio file found on the device. Name, path, size, type and duration are fixed by
 * the constructor and only read afterwards. createTime and the three player fields can change
 * later, so a list can update a row's progress in place. The class is Serializable, so an object
 * can be passed on whole.
 */
package com.talralor.audiouapp.model.entity;

import java.io.Serializable;

/**
 * An audio file found on the device, with its player state.
 */
public class FileEntity implements Serializable {

    /**
     * A fixed UID keeps serialised objects readable across recompiles.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String path;
    /**
     * Already formatted text, not a byte count.
     */
    private String size;
    private String type;
    /**
     * Duration in ms.
     */
    private int duration;
    /**
     * The constructor does not set this, so it stays 0 until setCreateTime is called.
     */
    private long createTime;
    /**
     * 0 stopped, 1 playing, 2 paused.
     */
    private int playStatus;
    /**
     * Playback progress for the view, set by whoever drives the player.
     */
    private int current;
    private int total;

    public FileEntity(String name, String path, String size, String type, int duration) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.type = type;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Leaves out the three player fields and prints only the file data.
     */
    @Override
    public String toString() {
        return "FileEntity{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", size='" + size + '\'' +
                ", type='" + type + '\'' +
                ", duration=" + duration +
                ", createTime=" + createTime +
                '}';
    }
}
