/*
 * Plain bean for one page of a list response.
 */
package com.talralor.library.api;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表数据: one page of items plus the total count.
 */
public class ListResult<T> {

    private int total;
    /**
     * Starts empty rather than null, but setData can still store null.
     */
    private List<T> data = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
