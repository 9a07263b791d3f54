/*
 * Fills HeaderBar's three view fields by id and clears them again in unbind, which may run only
 * once.
 */
package com.talralor.audiouapp.view.weiget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talralor.audiouapp.R;

public class HeaderBar_ViewBinding implements Unbinder {
  private HeaderBar target;

  /**
   * Used when a view binds itself: the HeaderBar is both the target and the root searched for ids.
   */
  @UiThread
  public HeaderBar_ViewBinding(HeaderBar target) {
    this(target, target);
  }

  @UiThread
  public HeaderBar_ViewBinding(HeaderBar target, View source) {
    this.target = target;

    // Each lookup throws if layout_header, inflated into the bar before binding, lacks the id or
    // gives another type.
    target.mHeaderLeftIv = Utils.findRequiredViewAsType(source, R.id.mHeaderLeftIv, "field 'mHeaderLeftIv'", ImageView.class);
    target.mHeaderTitleTv = Utils.findRequiredViewAsType(source, R.id.mHeaderTitleTv, "field 'mHeaderTitleTv'", TextView.class);
    target.mHeaderRightTv = Utils.findRequiredViewAsType(source, R.id.mHeaderRightTv, "field 'mHeaderRightTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeaderBar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // No listeners were attached here, so clearing the fields is all unbind does.
    target.mHeaderLeftIv = null;
    target.mHeaderTitleTv = null;
    target.mHeaderRightTv = null;
  }
}
