/*
 * Right-side popup offering three filter choices. A click highlights the chosen TextView in the
 * theme color, resets the other two to the default color, reports a code to the
 * FilterPopupListener and closes the popup. The TextView fields are filled by ButterKnife when
 * onCreateContentView binds the inflated layout.
 */
package com.talralor.audiouapp.view.weiget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talralor.audiouapp.R;
import com.talralor.library.utils.UIUtils;

import razerdp.basepopup.BasePopupWindow;

public class FilterPopup extends BasePopupWindow {

    /**
     * Called on every choice without a null check, so the constructor needs a non-null listener.
     */
    private FilterPopupListener filterPopupListener;
    public FilterPopup(Context context, FilterPopupListener filterPopupListener) {
        super(context);
        setPopupGravity(Gravity.RIGHT);
        this.filterPopupListener = filterPopupListener;
    }

    @NonNull
    @Override
    public View onCreateContentView() {
        View contentView = createPopupById(R.layout.popup_filter);

        ButterKnife.bind(this, contentView);

        return contentView;
    }

    @OnClick({R.id.btnType1, R.id.btnType2,R.id.btnTypeAll})
    public void onViewClicked(View view) {
        // Codes passed on: btnType1 gives 1, btnType2 gives 0 and btnTypeAll gives -1.
        switch (view.getId()) {
            case R.id.btnType1:
                btnType1.setTextColor(UIUtils.getColor(R.color.theme));
                btnTypeAll.setTextColor(UIUtils.getColor(R.color.defaultTextColor));
                btnType2.setTextColor(UIUtils.getColor(R.color.defaultTextColor));
                filterPopupListener.onFilter(1);
                break;
            case R.id.btnType2:
                btnType2.setTextColor(UIUtils.getColor(R.color.theme));
                btnType1.setTextColor(UIUtils.getColor(R.color.defaultTextColor));
                btnTypeAll.setTextColor(UIUtils.getColor(R.color.defaultTextColor));
                filterPopupListener.onFilter(0);
                break;
            case R.id.btnTypeAll:
                btnTypeAll.setTextColor(UIUtils.getColor(R.color.theme));
                btnType1.setTextColor(UIUtils.getColor(R.color.defaultTextColor));
                btnType2.setTextColor(UIUtils.getColor(R.color.defaultTextColor));
                filterPopupListener.onFilter(-1);
                break;
                default:break;
        }
        // Reached after every branch, including an id the switch does not handle, so any click
        // closes the popup.
        dismiss();
    }

    @BindView(R.id.btnTypeAll)
    TextView btnTypeAll;
    @BindView(R.id.btnType1)
    TextView btnType1;
    @BindView(R.id.btnType2)
    TextView btnType2;
    public interface FilterPopupListener{
        /**
         * typeID is one of 1, 0 or -1, as sent by onViewClicked.
         */
        void onFilter(int typeID);
    }
}
