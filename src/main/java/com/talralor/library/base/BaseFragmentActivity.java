package com.talralor.library.base;

import android.support.v4.app.FragmentTransaction;

/**
 * Activity hosting tab fragments that are switched with hide/show, so each fragment keeps its state
 * and gets onHiddenChanged.
 */
public abstract class BaseFragmentActivity<T extends RxPresenter> extends BaseActivity<T> {

    protected BaseFragment[] mFragments;
    protected int mShowFragmentPos = -1;

    /**
     * 切换显示的fragment
     */
    public void switchFragment(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mFragments != null) {
            for (int i = 0; i < mFragments.length; i++) {
                if (i != position && mFragments[i] != null) {
                    transaction.hide(mFragments[i]);
                }
            }
        }
        BaseFragment fragment = createFragment(position, transaction);
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
        mShowFragmentPos = position;
        changeButtonState(position);
    }

    /**
     * 获取position位置的fragment; a new one must be added to the transaction here.
     */
    protected abstract BaseFragment createFragment(int position, FragmentTransaction transaction);

    /**
     * 切换底部按钮状态
     */
    protected void changeButtonState(int position) {
    }
}
