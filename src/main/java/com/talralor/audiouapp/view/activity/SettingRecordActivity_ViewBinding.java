/*
 * Wires SettingRecordActivity to its layout: three labels are found by id, and both setting rows
 * get a debounced listener calling onClick, which tells them apart by view id. unbind clears the
 * labels and detaches both listeners, and throws if called a second time.
 */
package com.talralor.audiouapp.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talralor.audiouapp.R;

public class SettingRecordActivity_ViewBinding implements Unbinder {
  private SettingRecordActivity target;

  private View btnRecordDenoiseView;
  private View btnRecordChannelView;

  @UiThread
  public SettingRecordActivity_ViewBinding(SettingRecordActivity target) {
    // Searches the window's decor view, so the content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingRecordActivity_ViewBinding(final SettingRecordActivity target, View source) {
    this.target = target;

    View view;
    target.tvRecordDenoise = Utils.findRequiredViewAsType(source, R.id.tvRecordDenoise, "field 'tvRecordDenoise'", TextView.class);
    target.tvRecordChannel = Utils.findRequiredViewAsType(source, R.id.tvRecordChannel, "field 'tvRecordChannel'", TextView.class);
    target.tvVersionName = Utils.findRequiredViewAsType(source, R.id.tvVersionName, "field 'tvVersionName'", TextView.class);
    // The rows have no field of their own; the view is kept only so unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.btnRecordDenoise, "method 'onClick'");
    btnRecordDenoiseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRecordChannel, "method 'onClick'");
    btnRecordChannelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingRecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRecordDenoise = null;
    target.tvRecordChannel = null;
    target.tvVersionName = null;

    // Removing listeners stops a late tap from opening a popup that would write to nulled labels.
    btnRecordDenoiseView.setOnClickListener(null);
    btnRecordDenoiseView = null;
    btnRecordChannelView.setOnClickListener(null);
    btnRecordChannelView = null;
  }
}
