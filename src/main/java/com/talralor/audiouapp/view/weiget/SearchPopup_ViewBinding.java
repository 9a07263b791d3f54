/*
 * Wires a SearchPopup's search field and cancel button to the popup's own fields and methods, and
 * later undoes that wiring. The constructor looks up both views in the given root, stores the
 * EditText in the target, and attaches a text watcher and a click listener that call back into the
 * target. It keeps the views and the watcher so that unbind can detach exactly what was attached.
 * unbind must follow construction and can succeed only once.
 */
package com.talralor.audiouapp.view.weiget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talralor.audiouapp.R;

public class SearchPopup_ViewBinding implements Unbinder {
    private SearchPopup target;
    private View etSearchView;
    private TextWatcher etSearchTextWatcher;
    private View btnCancelSearchView;

    @UiThread
    public SearchPopup_ViewBinding(final SearchPopup target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the description text if the root has no view with this id,
        // so the layout must contain et_search.
        view = Utils.findRequiredView(source, R.id.et_search, "field 'editText' and method 'onChange'");
        target.editText = Utils.castView(view, R.id.et_search, "field 'editText'", EditText.class);
        etSearchView = view;
        etSearchTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                target.onChange();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(etSearchTextWatcher);
        view = Utils.findRequiredView(source, R.id.btn_cancel_search, "method 'cancelSearchClick'");
        btnCancelSearchView = view;
        // The debouncing listener collapses rapid repeated taps, so a burst runs cancelSearchClick
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.cancelSearchClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchPopup target = this.target;
        // A second unbind ends up here, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editText = null;

        ((TextView) etSearchView).removeTextChangedListener(etSearchTextWatcher);
        etSearchTextWatcher = null;
        etSearchView = null;

        btnCancelSearchView.setOnClickListener(null);
        btnCancelSearchView = null;
    }
}
