/*
 * Centered popup showing the popup_info layout; the popup is the close button's click listener,
 * and any click it receives dismisses it.
 */
package com.talralor.audiouapp.view.weiget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;

import com.talralor.audiouapp.R;

import razerdp.basepopup.BasePopupWindow;

public class InfoPopup extends BasePopupWindow implements View.OnClickListener {


    public InfoPopup(Context context) {
        super(context);
        setPopupGravity(Gravity.CENTER);
    }

    /**
     * Also handles any other view given this listener, always by dismissing.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    @NonNull
    @Override
    public View onCreateContentView() {
        View contentView = createPopupById(R.layout.popup_info);

        contentView.findViewById(R.id.btn_close).setOnClickListener(this);

        return contentView;
    }
}
