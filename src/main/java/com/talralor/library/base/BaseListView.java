/*
 * The contract between a paged list screen and its presenter: refresh and load-more triggers, list
 * result callbacks, the current page and the layout manager.
 */
package com.talralor.library.base;

import android.support.v7.widget.RecyclerView;

import com.talralor.library.api.ListResult;

public interface BaseListView extends BaseView {

    /**刷新列表*/
    void downRefresh();
    /**加载更多*/
    void loadMore();

    /**列表请求成功*/
    <T> void listSuccess(ListResult<T> listResult);
    /**列表请求失败*/
    void listFailure(String msg);
    /**获取页码*/
    int getPage();

    /**列表LayoutManager*/
    RecyclerView.LayoutManager getLayoutManager();

}
