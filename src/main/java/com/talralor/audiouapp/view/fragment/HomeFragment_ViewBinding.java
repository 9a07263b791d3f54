/*
 * Links HomeFragment's import button to btnImportFileClick and removes that link on unbind. The
 * constructor must run before unbind, and unbind may run only once.
 */
package com.talralor.audiouapp.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talralor.audiouapp.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  private View btnImportFileView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no btnImportFile view, and the string names the
    // bound method in that error.
    view = Utils.findRequiredView(source, R.id.btnImportFile, "method 'btnImportFileClick'");
    btnImportFileView = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btnImportFileClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Setting target to null marks the binding as cleared, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnImportFileView.setOnClickListener(null);
    btnImportFileView = null;
  }
}
