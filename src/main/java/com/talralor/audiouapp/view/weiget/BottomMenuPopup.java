/*
 * Centered popup with delete, update-name and cancel buttons. It reports the chosen action to a
 * BottomMenuItemClick callback and then closes; cancel only closes.
 */
package com.talralor.audiouapp.view.weiget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talralor.audiouapp.R;

import razerdp.basepopup.BasePopupWindow;

public class BottomMenuPopup extends BasePopupWindow implements BaseQuickAdapter.OnItemClickListener, View.OnClickListener {

    private BottomMenuItemClick bottomMenuItemClick;

    public BottomMenuPopup(Context context, BottomMenuItemClick itemClick) {
        super(context);
        setPopupGravity(Gravity.CENTER);
        bottomMenuItemClick = itemClick;
        findViewById(R.id.btnDelete).setOnClickListener(this);
        findViewById(R.id.btnUpdateName).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_bottom_menu);
    }

    /**
     * Closes the popup without calling the menu callback.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Cancel matches neither branch and only reaches dismiss. The callback must be non-null
        // for the delete and update-name buttons.
        if (v.getId() == R.id.btnDelete) {
            bottomMenuItemClick.onDelete();
        } else if (v.getId() == R.id.btnUpdateName) {
            bottomMenuItemClick.onUpdate();
        }
        dismiss();
    }

    public interface BottomMenuItemClick {
        void onDelete();

        void onUpdate();
    }
}
