/*
 * Carries the body that VivoModel.getHomeInfo posts for the vivo version query. It has only
 * setters, so its fields are read only when the object is serialised.
 */
package com.talralor.audiouapp.model.api.vivo;

/**
 * Request body of the vivo version query, sent as JSON.
 */
public class VivoParams {

    private String account;
    private String sign;
    /**
     * The content VoviUtil.getSign signs includes a timestamp, so this must be the same value that
     * was passed there.
     */
    private long timestamp;
    private String bizParam;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setBizParam(String bizParam) {
        this.bizParam = bizParam;
    }
}
