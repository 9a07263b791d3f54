package com.talralor.audiouapp.model.api.vivo;

/**
 * Response of the vivo version query: code 0 means success, and versionName is the store's latest
 * version.
 */
public class VivoResult {

    private int code;
    private String versionName;

    public int getCode() {
        return code;
    }

    public String getVersionName() {
        return versionName;
    }
}
