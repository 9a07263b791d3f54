/*
 * Binds banner pages for the bannerview library: the library inflates item_ad through getLayoutId
 * and calls onBind for each page, which collapses the ad container for type 1 or fills it with the
 * entity's view.
 */
package com.talralor.audiouapp.view.adapter;

import android.view.View;
import android.widget.FrameLayout;

import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.entity.ADEntity;
import com.zhpan.bannerview.holder.ViewHolder;

public class AdViewHolder implements ViewHolder<ADEntity> {
    @Override
    public void onBind(View itemView, ADEntity data, int position, int itemData) {
        // 数据绑定
        FrameLayout frameLayout = itemView.findViewById(R.id.csjView);
        if (data.getType() == 1) {
            frameLayout.setVisibility(View.GONE);
        } else {
            frameLayout.setVisibility(View.VISIBLE);
            // Clearing first keeps only this page's view in the container when the holder is bound
            // again for another page.
            frameLayout.removeAllViews();
            frameLayout.addView(data.getView());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_ad;
    }
}
