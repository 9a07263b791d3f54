package com.talralor.audiouapp.model.db;

import org.litepal.crud.LitePalSupport;

/**
 * One speech-recognition result, parsed from the service's JSON keys "type" and "text". Type
 * "variable" marks an interim result that the next one replaces.
 */
public class AudioTextTable extends LitePalSupport {

    private String type;
    private String text;

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
