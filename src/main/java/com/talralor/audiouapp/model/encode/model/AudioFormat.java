package com.talralor.audiouapp.model.encode.model;

/**
 * Output formats of the converter; getFormat() is the file extension.
 */
public enum AudioFormat {
    MP3("mp3"),
    WAV("wav");

    private final String format;

    AudioFormat(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }
}
