/*
 * A paged list adapter built on BaseQuickAdapter that also switches between loading, empty and
 * error placeholder views. updateData takes the result of each page: page 1 replaces the items and
 * later pages append to them. The data size, compared with the reported total, then decides
 * whether load-more stays on and whether an end footer is added. A failure on a later page sets
 * the public loadFail flag instead of showing the error view, and the list activity reads this
 * flag to request the same page again.
 */
package com.talralor.library.base;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talralor.library.R;

import java.util.List;

public abstract class BaseAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {


    //是否显示错误提示试图
    private boolean isShowError;
    //是否显示空试图
    private boolean isShowEmpty;


    //错误试图
    private View errorView;
    //空试图
    private View emptyView;
    //加载试图
    private View loadingView;
    //空试图内容
    private String emptyTitle = "暂无数据";
    private AgainLoadListener emptyAgainLoadListener = null;
    //加载更多是否失败,失败时重新加载不增加页码
    public boolean loadFail;


    public BaseAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }


    public void setEmptyViewContent(Context context, String emptyTitle) {
        this.emptyTitle = emptyTitle;
        this.mContext = context;
    }

    /**
     * 加入错误提示试图
     *
     * @param page
     * @param msg
     * @param againLoadListener
     */
    public void showError(Context context, int page, String msg, final AgainLoadListener againLoadListener) {
        // Example: a failure while loading page 3 only marks the load-more row as failed and keeps
        // the items already shown; a failure on page 1 or lower replaces them with the error view.
        if (page > 1) {
            loadFail = true;
            loadMoreFail();
        } else {
            this.showError(context, msg, againLoadListener);
        }
    }

    public void showError(final Context context, String msg, final AgainLoadListener againLoadListener) {
        // The error view is built once; later listener arguments are ignored, a later msg is shown.
        if (errorView == null) {
            errorView = LayoutInflater.from(context).inflate(R.layout.view_error, null);
            errorView.findViewById(R.id.error_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (againLoadListener != null) {
                        againLoadListener.againLoad();
                    }
                }
            });

        }
        TextView errorHintTv = (TextView) errorView.findViewById(R.id.error_hint_tv);
        // A null msg keeps whatever hint text the view already shows.
        if (msg != null)
            errorHintTv.setText(msg);
        setEmptyView(errorView);
    }

    /**
     * 展示空试图
     *
     * @param context 上下文
     */
    public void showEmpty(Context context) {
        // The empty view is built only once, so an emptyTitle set after the first call never
        // reaches it; loadMoreFail runs only on that first build.
        if (emptyView == null) {
            loadMoreFail();
            emptyView = LayoutInflater.from(context).inflate(R.layout.view_empty, null);
            TextView emptyTitleTv = (TextView) emptyView.findViewById(R.id.view_empty_tv);
            emptyTitleTv.setText(emptyTitle);
        }
        setEmptyView(emptyView);
    }


    public void updateData(Context context, int total, int page, List<T> list, boolean loadSuccess) {
        // Clearing the footers first keeps at most one end-of-list footer from showCustomBottom.
        removeAllFooterView();
        if (page == 1) {
            loadFail = false;
            setEnableLoadMore(true);
            setNewData(list);
        } else {
            loadFail = false;
            addData(list);
            loadMoreComplete();
        }
        // Example with a total of 25 in pages of 10: pages 1 and 2 leave 10 and then 20 items,
        // both below 25; page 3 adds 5 for 25, so load-more is turned off and the bottom footer is
        // added. A null or empty list shows the empty view instead, on any page.
        if (list == null || list.size() == 0) {
            showEmpty(context);
        } else if (getData().size() >= total) {
            setEnableLoadMore(false);
            showCustomBottom(context);

        }
    }

    public void updateData(Context context, int total, int page, List<T> list) {
        updateData(context, total, page, list, true);
    }


    /**
     * 显示自定义底部
     *
     * @param context
     */
    public void showCustomBottom(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_bottom_view, null);
        addFooterView(view);
    }

    /**
     * 展示加载提示试图试图
     *
     * @param context
     */
    public void showLoading(Context context) {
        // Built once and set as the empty view, so it appears only while the adapter holds no
        // items.
        if (loadingView == null) {
            loadingView = LayoutInflater.from(context).inflate(R.layout.view_loading, null);
        }
        setEmptyView(loadingView);
    }


    /**
     * 加载动画接口重请求
     */
    public interface AgainLoadListener {
        /**
         * 重新加载
         */
        void againLoad();
    }

}
