/*
 * Binds a FilterPopup to its content view. For each of the three filter TextViews, it finds the
 * view by id, stores it in the matching target field and attaches a debouncing listener that
 * forwards clicks to onViewClicked. unbind may run only once; it clears the fields and removes the
 * listeners.
 */
package com.talralor.audiouapp.view.weiget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talralor.audiouapp.R;

public class FilterPopup_ViewBinding implements Unbinder {
  private FilterPopup target;

  /**
   * The three view references exist so unbind can detach the listeners attached here.
   */
  private View btnTypeAllView;

  private View btnType1View;

  private View btnType2View;

  @UiThread
  public FilterPopup_ViewBinding(final FilterPopup target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source; castView throws if the view is not
    // a TextView.
    view = Utils.findRequiredView(source, R.id.btnTypeAll, "field 'btnTypeAll' and method 'onViewClicked'");
    target.btnTypeAll = Utils.castView(view, R.id.btnTypeAll, "field 'btnTypeAll'", TextView.class);
    btnTypeAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnType1, "field 'btnType1' and method 'onViewClicked'");
    target.btnType1 = Utils.castView(view, R.id.btnType1, "field 'btnType1'", TextView.class);
    btnType1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnType2, "field 'btnType2' and method 'onViewClicked'");
    target.btnType2 = Utils.castView(view, R.id.btnType2, "field 'btnType2'", TextView.class);
    btnType2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterPopup target = this.target;
    // this.target is nulled before clearing, so a repeated call throws instead of touching the
    // popup again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnTypeAll = null;
    target.btnType1 = null;
    target.btnType2 = null;

    // Detaching the listeners drops the references to target held by the anonymous classes.
    btnTypeAllView.setOnClickListener(null);
    btnTypeAllView = null;
    btnType1View.setOnClickListener(null);
    btnType1View = null;
    btnType2View.setOnClickListener(null);
    btnType2View = null;
  }
}
