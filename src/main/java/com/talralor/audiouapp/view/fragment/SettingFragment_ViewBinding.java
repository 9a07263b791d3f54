/*
 * Connects SettingFragment's annotated fields and its click handler to views in the inflated
 * layout, and undoes that on unbind. The constructor looks up each required view by id. The two
 * link views also get a debouncing listener that forwards to target.onClick. unbind clears every
 * field on the target, detaches both listeners, and can succeed only once.
 */
package com.talralor.audiouapp.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talralor.audiouapp.R;
import com.talralor.audiouapp.view.weiget.CustomRadio;

public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; this is how a repeated unbind is detected.
   */
  private SettingFragment target;

  /**
   * Kept so unbind can remove the click listeners attached in the constructor.
   */
  private View btnContactView;
  private View btnPrivacyView;

  @UiThread
  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the string
    // names the field in that error.
    target.checkRnn = Utils.findRequiredViewAsType(source, R.id.checkRnn, "field 'checkRnn'", CustomRadio.class);
    target.checkNoDenoise = Utils.findRequiredViewAsType(source, R.id.checkNoDenoise, "field 'checkNoDenoise'", CustomRadio.class);
    target.checkCns = Utils.findRequiredViewAsType(source, R.id.checkCns, "field 'checkCns'", CustomRadio.class);
    target.checkAi = Utils.findRequiredViewAsType(source, R.id.checkAi, "field 'checkAi'", CustomRadio.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_contact, "field 'btnContact' and method 'onClick'");
    target.btnContact = Utils.castView(view, R.id.btn_contact, "field 'btnContact'", TextView.class);
    btnContactView = view;
    // DebouncingOnClickListener routes clicks through doClick and filters rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_privacy, "field 'btnPrivacy' and method 'onClick'");
    target.btnPrivacy = Utils.castView(view, R.id.btn_privacy, "field 'btnPrivacy'", TextView.class);
    btnPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tv_version = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tv_version'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingFragment target = this.target;
    // A second unbind throws here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkRnn = null;
    target.checkNoDenoise = null;
    target.checkCns = null;
    target.checkAi = null;
    target.tvDesc = null;
    target.btnContact = null;
    target.btnPrivacy = null;
    target.tv_version = null;

    btnContactView.setOnClickListener(null);
    btnContactView = null;
    btnPrivacyView.setOnClickListener(null);
    btnPrivacyView = null;
  }
}
