// Stand-in for BannerViewPager 2.x (not served by Maven Central): only the members this app calls.
package com.zhpan.bannerview.holder;

import android.view.View;

/** Binds one banner page: the page view is inflated from getLayoutId(). */
public interface ViewHolder<T> {

    void onBind(View itemView, T data, int position, int size);

    int getLayoutId();
}
