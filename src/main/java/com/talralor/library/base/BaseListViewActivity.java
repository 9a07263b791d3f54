/*
 * A paged list screen built on BaseActivity. initView creates the adapter and finds the
 * recyclerView and an optional refreshLayout; initListener wires refresh, load-more and item
 * clicks; initData shows the loading view and requests page 1. The page field is shared state: a
 * refresh resets it to 1, load-more advances it, and the abstract requestListData reads it.
 * Results come back through listSuccess or listFailure, which pass the total, the page and the
 * data to a BaseAdapter or BaseMultiItemAdapter.
 */
package com.talralor.library.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talralor.library.R;
import com.talralor.library.api.ListResult;
import com.talralor.library.utils.L;
import com.talralor.library.utils.UIUtils;

public abstract class BaseListViewActivity<A extends BaseQuickAdapter,T extends RxPresenter> extends BaseActivity<T>
        implements BaseListView, BaseQuickAdapter.RequestLoadMoreListener,BaseQuickAdapter.OnItemClickListener
        ,BaseAdapter.AgainLoadListener, SwipeRefreshLayout.OnRefreshListener{

    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected A adapter;
    protected int page =1;
    protected int total=0;
    protected boolean isEnableLoadMore = true;
    @Override
    protected void initView() {
        super.initView();
        adapter = createAdapter();//创建适配器
        adapter.setEnableLoadMore(isEnableLoadMore);//设置加载更多
        // The layout must contain R.id.recyclerView; refreshLayout may be missing, and every use
        // of it is null-checked.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(getLayoutManager());
        recyclerView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        if (refreshLayout!=null){
            refreshLayout.setColorSchemeColors(UIUtils.getColor(R.color.theme));
        }
    }


    @Override
    protected void initData() {
        //加载提示
        if (adapter instanceof  BaseAdapter){
            ((BaseAdapter)adapter).showLoading(this);
        }
        page = 1;
        requestListData();
    }

    @Override
    protected void initListener() {
        if (refreshLayout !=null){
            refreshLayout.setOnRefreshListener(this);
        }
        // Load-more is registered only if isEnableLoadMore is true when initListener runs, which
        // is after initView.
        if (isEnableLoadMore){
            adapter.setOnLoadMoreListener(this,recyclerView);
        }
        adapter.setOnItemClickListener(this);

    }

    @Override
    public void downRefresh() {
        page =1;
        requestListData();
    }

    @Override
    public void loadMore() {
        // Example: when page 2 fails, loadFail is set and the next load-more asks for page 2
        // again; any other adapter type always advances the page.
        if (adapter instanceof BaseAdapter&&!((BaseAdapter)adapter).loadFail){
            page =page +1;
        }
        requestListData();
    }

    @Override
    public <T> void listSuccess(ListResult<T> listResult) {
        total = listResult.getTotal();
        if (adapter instanceof BaseAdapter){
            ((BaseAdapter)adapter).updateData(this, total, page, listResult.getData());
        } else if (adapter instanceof BaseMultiItemAdapter){
            ((BaseMultiItemAdapter)adapter).updateData(this, total, page, listResult.getData());
        }
        // A load-more success leaves the refresh spinner alone; only a page 1 result stops it.
        if (refreshLayout !=null&&page==1){
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void listFailure(String msg) {
        if (adapter instanceof BaseAdapter){
            ((BaseAdapter)adapter).showError(mContext, page, msg, this);
        } else if (adapter instanceof BaseMultiItemAdapter){
            ((BaseMultiItemAdapter)adapter).showError(mContext, page, msg, this);
        }
        // A failure on any page stops the refresh spinner.
        if (refreshLayout !=null){
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        downRefresh();
    }

    @Override
    public void onLoadMoreRequested() {
        L.i("zgy","加载更多");
        loadMore();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        onItemClick(adapter.getItem(position), position);
    }

    @Override
    public int getPage() {
        return page;
    }


    /**
     * 点击添加试图,需要重新加载
     */
    @Override
    public void againLoad() {
        // Repeats the request for the current page without changing it.
        requestListData();
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        // The default is a vertical linear layout, which initView installs; override this to
        // change it.
        return new LinearLayoutManager(this);
    }

    // 创建适配器
    protected abstract A createAdapter();

    /**加载列表数据*/
    protected abstract void requestListData();

    protected abstract void onItemClick(Object item,int position);

}
