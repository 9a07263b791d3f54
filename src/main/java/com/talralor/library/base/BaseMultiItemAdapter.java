/*
 * Multi-type list adapter that adds placeholder screens and paging state on top of the quick
 * adapter. The fragment calls showLoading before the first request, then updateData on success or
 * showError on failure, passing the page number each time. On page 1 these calls replace the rows
 * or show a full-screen placeholder; on later pages they append rows or mark the load-more footer
 * as failed. The public loadFail flag carries that failure back to the fragment, and
 * setLoadEndView with showBottom adds a clickable end-of-list footer.
 */
package com.talralor.library.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talralor.library.R;

import java.util.List;

public abstract class BaseMultiItemAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends BaseMultiItemQuickAdapter<T, K> {

    public interface AgainLoadListener {
        void againLoad();
    }

    public interface BottomRefreshListener {
        void bottomRefresh();
    }

    /**
     * list 为 null 时显示
     */
    private View loadingView;
    private TextView hintView;
    private View errorView;
    private View emptyView;
    private BottomRefreshListener bottomRefreshListener;
    /**
     * Layout inflated by showBottom. It stays unset until setLoadEndView is called, so that call
     * must come first.
     */
    private int loadEndResId;

    public BaseMultiItemAdapter(List<T> data) {
        super(data);
    }

    private int emptyIcon = R.drawable.ic_launcher;
    private String emptyTitle = "暂无数据";

    /**
     * 无数据显示无数据缺省图
     */
    public void setEmptyViewContent(Context context, String title) {
        // The title is read only when the empty view is first inflated, so this call has an effect
        // only before the first showEmpty.
        this.emptyTitle = title;
        this.mContext = context;
    }

    /**
     * Set when a page after the first fails, so the fragment keeps the same page on retry. Cleared
     * when any page succeeds.
     */
    public boolean loadFail = false;

    /**
     * 显示加载错误缺省图
     */
    public void showError(Context context, int page, String errorStr, BaseAdapter.AgainLoadListener againLoadListener) {
        // A failed later page keeps the rows already shown and only marks the load-more footer as
        // failed; a failed page 1 swaps in the full error view.
        if(page > 1){
            loadFail = true;
            loadMoreFail();
        }else{
            showError(context, errorStr, againLoadListener);
        }
    }

    /**
     * 显示加载错误缺省图
     */
    public void showError(Context context, String errorStr, final BaseAdapter.AgainLoadListener againLoadListener) {
        // The error view is inflated once and reused, with the first listener. The hint text is
        // applied on every call.
        if (errorView == null) {
            errorView = LayoutInflater.from(context).inflate(R.layout.view_error, null);
            hintView = errorView.findViewById(R.id.error_hint_tv);
            errorView.findViewById(R.id.error_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (againLoadListener != null) {
                        againLoadListener.againLoad();
                    }
                }
            });
        }
        // A null message keeps the hint text left by the previous call or by the layout.
        if (errorStr != null) {
            hintView.setText(errorStr);
        }
        setEmptyView(errorView);
        notifyDataSetChanged();
    }

    /**
     * 显示空缺省图
     */
    public void showEmpty(Context context) {
        // The empty view is inflated once, with the title set at that moment, and is reused on
        // later calls.
        if (emptyView == null) {
            loadMoreFail();
            emptyView = LayoutInflater.from(context).inflate(R.layout.view_empty, null);
            TextView title = emptyView.findViewById(R.id.view_empty_tv);
            title.setText(emptyTitle);
        }
        setEmptyView(emptyView);
    }

    /**
     * 列表数据刷新调用
     */
    public void updateData(Context context, int total, int page, List<T> list, boolean refresh) {
        // Footers such as the end-of-list view are removed first, so they do not stay when new
        // data arrives.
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
        // An empty page returns before the total check, leaving load more as the branch above set
        // it.
        if (list.size() == 0) {
            showEmpty(context);
            return;
        }
        // Example: with a total of 25 and ten rows per page, the adapter holds 25 rows after page
        // 3; 25 >= 25, so load more is turned off.
        if (getData().size() >= total) {
            setEnableLoadMore(false);
        }
    }

    public void updateData(Context context, int total, int page, List<T> list){
        updateData(context, total, page,list, false);
    }

    /**
     * 显示列表到底啦
     */
    public void showBottom(Context context) {
        // Each call inflates and adds a new footer view, then turns off load more.
        View view = LayoutInflater.from(context).inflate(loadEndResId, null);
        addFooterView(view);
        setEnableLoadMore(false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing; with one, the list first scrolls back
                // to the top and then the listener runs.
                if (null != bottomRefreshListener) {
                    getRecyclerView().scrollToPosition(0);
                    bottomRefreshListener.bottomRefresh();
                }
            }
        });
    }

    public void setLoadEndView(int resId, BottomRefreshListener bottomRefreshListener) {
        this.loadEndResId = resId;
        this.bottomRefreshListener = bottomRefreshListener;
    }

    /**
     * 正在加载
     */
    public void showLoading(Context context) {
        if (loadingView == null) {
            // Inflated once and then reused as the empty view each time loading is shown.
            loadingView = LayoutInflater.from(context).inflate(R.layout.view_loading_ing, null);
        }
        setEmptyView(loadingView);
    }
}
