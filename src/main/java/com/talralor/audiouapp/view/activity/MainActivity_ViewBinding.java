/*
 * Fills MainActivity's bound fields by finding the bottom bar, the frame, three icons and three
 * labels by id under a source view. It also reads the two bar colors from that view's context.
 * Clicks on the three icons go to onCheckedChanged through debouncing listeners. The icon views
 * are kept so unbind can detach their listeners. unbind clears the activity's view fields and
 * works only once.
 */
package com.talralor.audiouapp.view.activity;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talralor.audiouapp.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private MainActivity target;

  private View bottomIv1View;

  private View bottomIv2View;

  private View bottomIv3View;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the root, so the activity's content layout must be set
    // before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the id is missing, and the message names the field or method
    // given in the string.
    target.mainBottom = Utils.findRequiredView(source, R.id.main_bottom, "field 'mainBottom'");
    target.mainFl = Utils.findRequiredViewAsType(source, R.id.main_fl, "field 'mainFl'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.bottom_iv1, "method 'onCheckedChanged'");
    bottomIv1View = view;
    // The debouncing listener drops rapid repeat clicks before they reach onCheckedChanged.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckedChanged(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_iv2, "method 'onCheckedChanged'");
    bottomIv2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckedChanged(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_iv3, "method 'onCheckedChanged'");
    bottomIv3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckedChanged(p0);
      }
    });
    // The array keeps the listed order, which links index i to tab i in changeButtonState. Null
    // entries are filtered out.
    target.mainIv = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.bottom_iv1, "field 'mainIv'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.bottom_iv2, "field 'mainIv'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.bottom_iv3, "field 'mainIv'", ImageView.class));
    target.mainTv = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.bottom_tv1, "field 'mainTv'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.bottom_tv2, "field 'mainTv'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.bottom_tv3, "field 'mainTv'", TextView.class));
    Context context = source.getContext();
    // Colors come from the source view's context, filling the @BindColor fields.
    target.selectedColor = ContextCompat.getColor(context, R.color.bottomButtonSelect);
    target.defaultColor = ContextCompat.getColor(context, R.color.bottomButtonDefault);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainBottom = null;
    target.mainFl = null;
    target.mainIv = null;
    target.mainTv = null;

    // Removing the listeners drops their references to the activity.
    bottomIv1View.setOnClickListener(null);
    bottomIv1View = null;
    bottomIv2View.setOnClickListener(null);
    bottomIv2View = null;
    bottomIv3View.setOnClickListener(null);
    bottomIv3View = null;
  }
}
