/*
 * Centered popup built from popup_share that offers three share choices plus cancel. It reports
 * the chosen one to the callback passed to its constructor. All four buttons route through one
 * onClick, which calls the matching callback method, if there is one, and then closes the popup.
 */
package com.talralor.audiouapp.view.weiget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.talralor.audiouapp.R;

import razerdp.basepopup.BasePopupWindow;

public class SharePopup extends BasePopupWindow implements View.OnClickListener{

    public SharePopup(Context context, SharePopupItemClick sharePopupItemClick) {
        super(context);
        setPopupGravity(Gravity.CENTER);
        this.sharePopupItemClick=sharePopupItemClick;
        findViewById(R.id.btn1).setOnClickListener(this);
        findViewById(R.id.btn2).setOnClickListener(this);
        findViewById(R.id.btn3).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_share);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.btn1){
            sharePopupItemClick.shareQQ();
        }else if(view.getId()==R.id.btn2){
            sharePopupItemClick.shareWechat();
        }else if(view.getId()==R.id.btn3){
            sharePopupItemClick.sharePyq();
        }
        // Runs for every button, so btnCancel, which matches no branch, only closes the popup.
        dismiss();
    }

    private SharePopupItemClick sharePopupItemClick;

    public interface SharePopupItemClick{
        void shareQQ();
        void shareWechat();
        void sharePyq();
    }
}
