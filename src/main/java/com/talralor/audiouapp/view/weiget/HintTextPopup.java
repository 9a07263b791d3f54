package com.talralor.audiouapp.view.weiget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;

import com.talralor.audiouapp.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * Centred hint shown when sharing to WeChat Moments is chosen; btn_close closes it.
 */
public class HintTextPopup extends BasePopupWindow implements View.OnClickListener {

    public HintTextPopup(Context context) {
        super(context);
        setPopupGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @NonNull
    @Override
    public View onCreateContentView() {
        View contentView = createPopupById(R.layout.popup_hint_text);
        contentView.findViewById(R.id.btn_close).setOnClickListener(this);
        return contentView;
    }
}
