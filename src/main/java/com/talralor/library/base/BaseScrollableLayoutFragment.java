package com.talralor.library.base;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talralor.library.widget.ScrollableHelper;

/**
 * 配合 ScrollableHelper 使用的Fragment，一般用于显示列表。
 */
public abstract class BaseScrollableLayoutFragment<A extends BaseQuickAdapter, T extends RxPresenter>
        extends BaseListViewFragment<A,T>
        implements ScrollableHelper.ScrollableContainer {
}
