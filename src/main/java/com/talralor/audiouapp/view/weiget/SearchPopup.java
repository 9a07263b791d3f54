/*
 * Bottom popup with a transparent background and a search field that reports each text change to a
 * SearchPopupListener: onSearch with the trimmed text, or onCancel when it is blank. Showing the
 * popup focuses the field and opens the keyboard. The cancel button clears the text, which itself
 * fires onCancel through the change handler, then hides the keyboard and dismisses.
 */
package com.talralor.audiouapp.view.weiget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.talralor.audiouapp.R;
import com.talralor.library.base.BaseActivity;

import razerdp.basepopup.BasePopupWindow;

public class SearchPopup extends BasePopupWindow {
    @BindView(R.id.et_search)
    EditText editText;

    private SearchPopupListener searchPopupListener;

    public SearchPopup(Context context, SearchPopupListener searchPopupListener) {
        super(context);
        setPopupGravity(Gravity.BOTTOM);
        setBackgroundColor(Color.TRANSPARENT);
        this.searchPopupListener = searchPopupListener;
    }

    @Override
    public View onCreateContentView() {

        View view = createPopupById(R.layout.popup_search);
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick({R.id.btn_cancel_search})
    public void cancelSearchClick() {
        editText.setText("");
        ((BaseActivity) getContext()).hideSoftInput(editText);
        dismiss();
    }


    @OnTextChanged({R.id.et_search})
    public void onChange() {
        // Example: "  foo " gives onSearch("foo"), while "   " trims to empty and gives onCancel.
        if (TextUtils.isEmpty(editText.getText().toString().trim())){
            searchPopupListener.onCancel();
        }else{
            searchPopupListener.onSearch(editText.getText().toString().trim());
        }
    }


    @Override
    public void showPopupWindow(View anchor) {
        super.showPopupWindow(anchor);
        // The BaseActivity cast on the next line holds here too.
        editText.requestFocus();
        ((BaseActivity) getContext()).showSoftInput(editText);
    }


    public interface SearchPopupListener {
        void onCancel();

        void onSearch(String key);
    }

}
