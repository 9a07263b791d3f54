package com.talralor.audiouapp.model.api.vivo;

/**
 * Request body of the vivo version query, sent as JSON.
 */
public class VivoParams {

    private String account;
    private String sign;
    private long timestamp;
    private String bizParam;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getBizParam() {
        return bizParam;
    }

    public void setBizParam(String bizParam) {
        this.bizParam = bizParam;
    }
}
