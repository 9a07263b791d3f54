/*
 * Base fragment for a paged list. It builds the adapter and RecyclerView, tracks the current page,
 * and turns pull-to-refresh, scroll-to-end and retry taps into calls to the subclass's
 * requestListData. The presenter can read getPage and report back through listSuccess or
 * listFailure. Those methods pass the page number and data to the adapter, which replaces rows,
 * appends them, or shows an error or empty placeholder. The page number works together with the
 * adapter's public loadFail flag, which decides whether loadMore moves on to the next page.
 */
package com.talralor.library.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talralor.library.R;
import com.talralor.library.api.ListResult;
import com.talralor.library.utils.UIUtils;

public abstract class BaseListViewFragment<A extends BaseQuickAdapter, T extends RxPresenter>
        extends BaseFragment<T>
        implements BaseListView
        , BaseQuickAdapter.RequestLoadMoreListener,
        BaseQuickAdapter.OnItemClickListener, BaseAdapter.AgainLoadListener,
        SwipeRefreshLayout.OnRefreshListener {

    protected SwipeRefreshLayout refreshLayout;

    protected RecyclerView recyclerView;
    protected A adapter;

    /**
     * One-based page number of the request in progress; initData and downRefresh reset it to 1.
     */
    protected int page = 1;

    /**
     * Total item count from the last successful result. It is passed to the adapter so it can tell
     * when every row is loaded and stop loading more.
     */
    protected int total = 0;

    @Override
    protected void initView() {
        super.initView();
        // The adapter must exist before initListener runs, because that method registers listeners
        // on both the adapter and recyclerView.
        adapter = createAdapter();
        adapter.openLoadAnimation();

        refreshLayout = mRootView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(UIUtils.getColor(R.color.theme));
        recyclerView = mRootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(getLayoutManager());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Placeholder and paging calls are made only for the two library adapter types; any other
        // adapter type skips them.
        if(adapter instanceof  BaseAdapter){
            ((BaseAdapter) adapter).showLoading(getActivity());
        }else if (adapter instanceof BaseMultiItemAdapter){
            ((BaseMultiItemAdapter) adapter).showLoading(getActivity());
        }
        page = 1;
        requestListData();
    }


    @Override
    protected void initListener() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
        }
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void downRefresh() {
        page = 1;
        requestListData();
    }

    @Override
    public void loadMore() {
        // If the last later page failed, the page number stays the same so that page is requested
        // again. For example, page 2 fails, loadFail is set, and the next scroll to the end
        // requests page 2 again instead of page 3.
        if(adapter instanceof  BaseAdapter){
            if (!((BaseAdapter) adapter).loadFail) {
                page++;
            }
        }else if (adapter instanceof BaseMultiItemAdapter){
            if (!((BaseMultiItemAdapter) adapter).loadFail) {
                page++;
            }
        }

        requestListData();
    }

    @Override
    public void onRefresh() {
        downRefresh();
    }

    @Override
    public <T> void listSuccess(ListResult<T> listResult) {
        total = listResult.getTotal();
        if(adapter instanceof  BaseAdapter){
            ((BaseAdapter) adapter).updateData(getActivity(), total,
                    page, listResult.getData());
        }else if (adapter instanceof BaseMultiItemAdapter){
            ((BaseMultiItemAdapter)adapter).updateData(getActivity(), total,
                    page, listResult.getData());
        }
        // The refresh spinner is cleared only after a first-page result, while listFailure clears
        // it for a failure on any page.
        if (refreshLayout != null && page == 1) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void listFailure(String error) {
        if(adapter instanceof  BaseAdapter){
            ((BaseAdapter) adapter).showError(mContext, page, error, this);
        }else if (adapter instanceof BaseMultiItemAdapter){
            ((BaseMultiItemAdapter) adapter).showError(mContext, page, error, this);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        loadMore();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        onItemClick(adapter.getItem(position), position);
    }

    /**
     * 获取当前的页码
     */
    @Override
    public int getPage() {
        return page;
    }


    /**
     * 初始化 Adapter
     */
    protected abstract A createAdapter();

    /**
     * listview 加载更多的回调
     */
    protected abstract void requestListData();

    /**
     * item 的点击事件
     */
    protected abstract void onItemClick(Object item, int position);

    @Override
    public void againLoad() {
        // Retries the request with the page number unchanged, so a failed page is requested again.
        requestListData();
    }

    /**
     * 重新设置 layoutManager
     */
    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }
}
