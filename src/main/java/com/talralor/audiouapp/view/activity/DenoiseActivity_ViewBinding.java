/*
 * Connects DenoiseActivity's annotated fields and click handler to the views in a layout. The
 * constructor finds each required view by id, stores it in the matching activity field, and routes
 * clicks on the three tab buttons through DebouncingOnClickListener to onViewClicked, which
 * suppresses rapid repeat clicks. It also keeps its own references to those buttons so that unbind
 * can remove their listeners. unbind clears every field and listener and may run only once,
 * because a second call finds no target and throws.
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
import com.talralor.audiouapp.view.weiget.CustomRadio;
import com.talralor.audiouapp.view.weiget.DenoisePlayView;
import com.warkiz.widget.IndicatorSeekBar;

public class DenoiseActivity_ViewBinding implements Unbinder {
  private DenoiseActivity target;

  /**
   * Held only so that unbind can detach the click listeners.
   */
  private View tabBtn1View;

  private View tabBtn2View;

  private View tabBtn3View;

  @UiThread
  public DenoiseActivity_ViewBinding(DenoiseActivity target) {
    // Binds against the activity's whole decor view, so any view in its window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DenoiseActivity_ViewBinding(final DenoiseActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception if the id is missing or the view has the wrong type, so
    // a layout without one of these views cannot bind.
    target.typeCns = Utils.findRequiredViewAsType(source, R.id.typeCns, "field 'typeCns'", CustomRadio.class);
    target.typeAIns = Utils.findRequiredViewAsType(source, R.id.typeAIns, "field 'typeAIns'", CustomRadio.class);
    target.cnsSeekBar = Utils.findRequiredViewAsType(source, R.id.cnsSeekBar, "field 'cnsSeekBar'", IndicatorSeekBar.class);
    target.typeBam = Utils.findRequiredViewAsType(source, R.id.typeBam, "field 'typeBam'", CustomRadio.class);
    target.typeExciter = Utils.findRequiredViewAsType(source, R.id.typeExciter, "field 'typeExciter'", CustomRadio.class);
    target.effectsSeekBar = Utils.findRequiredViewAsType(source, R.id.effectsSeekBar, "field 'effectsSeekBar'", IndicatorSeekBar.class);
    target.reverbSeekBar = Utils.findRequiredViewAsType(source, R.id.reverbSeekBar, "field 'reverbSeekBar'", IndicatorSeekBar.class);
    target.typeRnn = Utils.findRequiredViewAsType(source, R.id.typeRnn, "field 'typeRnn'", CustomRadio.class);
    target.viewBottom = Utils.findRequiredView(source, R.id.view_bottom, "field 'viewBottom'");
    target.playView = Utils.findRequiredViewAsType(source, R.id.playView, "field 'playView'", DenoisePlayView.class);
    view = Utils.findRequiredView(source, R.id.tabBtn1, "method 'onViewClicked'");
    tabBtn1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabBtn2, "method 'onViewClicked'");
    tabBtn2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabBtn3, "method 'onViewClicked'");
    tabBtn3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // All three ids are required here, so the array always holds the three buttons in order, which
    // changeButton and setPlayStatus rely on.
    target.tabBtns = Utils.arrayFilteringNull(Utils.findRequiredViewAsType(source, R.id.tabBtn1, "field 'tabBtns'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tabBtn2, "field 'tabBtns'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tabBtn3, "field 'tabBtns'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    DenoiseActivity target = this.target;
    // Setting target to null first makes a repeated unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.typeCns = null;
    target.typeAIns = null;
    target.cnsSeekBar = null;
    target.typeBam = null;
    target.typeExciter = null;
    target.effectsSeekBar = null;
    target.reverbSeekBar = null;
    target.typeRnn = null;
    target.viewBottom = null;
    target.playView = null;
    target.tabBtns = null;

    // Listeners are removed so the views no longer hold the anonymous classes that reference the
    // activity.
    tabBtn1View.setOnClickListener(null);
    tabBtn1View = null;
    tabBtn2View.setOnClickListener(null);
    tabBtn2View = null;
    tabBtn3View.setOnClickListener(null);
    tabBtn3View = null;
  }
}
