package com.talralor.audiouapp.view.weiget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.talralor.audiouapp.R;

/**
 * Centred hint shown when sharing to WeChat Moments is chosen: an InfoPopup with the hint's text.
 */
public class HintTextPopup extends InfoPopup {

    public HintTextPopup(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public View onCreateContentView() {
        View contentView = createPopupById(R.layout.popup_hint_text);
        contentView.findViewById(R.id.btn_close).setOnClickListener(this);
        return contentView;
    }
}
