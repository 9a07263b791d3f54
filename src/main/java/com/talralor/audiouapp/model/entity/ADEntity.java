package com.talralor.audiouapp.model.entity;

import android.view.View;

/**
 * One ad page: type 1 is an image loaded from url; other types carry their own view.
 */
public class ADEntity {

    private int type;
    private String url;
    private View view;

    public ADEntity(int type, String url) {
        this.type = type;
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public View getView() {
        return view;
    }
}
