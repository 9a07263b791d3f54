/*
 * Connects RecordAudioPopup's @BindView fields and its click handler to views in an inflated
 * layout, and later releases them. The constructor finds each id in the source view, casts it to
 * the field's type, and gives the five clickable views a debouncing listener that calls
 * btnRecordClick. unbind clears every field and listener and can succeed only once.
 * ButterKnife.bind in the popup finds and builds this class by its name.
 */
package com.talralor.audiouapp.view.weiget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.view.weiget.wave.view.WaveSurfaceView;

public class RecordAudioPopup_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; unbind sets it to null to mark the bindings as already cleared.
   */
  private RecordAudioPopup target;

  /**
   * The click views are kept here as well, so unbind can remove their listeners after the target's
   * fields are set to null.
   */
  private View btnCloseView;

  private View btnRecordTypeView;

  private View btnRecordView;

  private View btnFinishRecordView;

  private View btnCancelRecordView;

  @UiThread
  public RecordAudioPopup_ViewBinding(final RecordAudioPopup target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has another type; the text only names the field in
    // that error message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'btnRecordClick'");
    target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", TextView.class);
    btnCloseView = view;
    // Drops a click that follows another too closely, on top of the popup's own 300 ms delay on
    // the record button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All five buttons call the same method, which branches on the clicked view's id.
        target.btnRecordClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRecordType, "field 'btnRecordType' and method 'btnRecordClick'");
    target.btnRecordType = Utils.castView(view, R.id.btnRecordType, "field 'btnRecordType'", TextView.class);
    btnRecordTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnRecordClick(clicked);
      }
    });
    target.digitalTimer = Utils.findRequiredViewAsType(source, R.id.digitalTimer, "field 'digitalTimer'", DigitalTimer.class);
    target.waveSfv = Utils.findRequiredViewAsType(source, R.id.wavesfv, "field 'waveSfv'", WaveSurfaceView.class);
    view = Utils.findRequiredView(source, R.id.btnRecord, "field 'btnRecord' and method 'btnRecordClick'");
    // The field is a plain View, so no cast is needed.
    target.btnRecord = view;
    btnRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnRecordClick(clicked);
      }
    });
    target.recordButtonImage = Utils.findRequiredViewAsType(source, R.id.recordButtonImage, "field 'recordButtonImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnFinishRecord, "field 'btnFinishRecord' and method 'btnRecordClick'");
    target.btnFinishRecord = view;
    btnFinishRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnRecordClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancelRecord, "field 'btnCancelRecord' and method 'btnRecordClick'");
    target.btnCancelRecord = view;
    btnCancelRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnRecordClick(clicked);
      }
    });
    target.isAutoTextSwitch = Utils.findRequiredViewAsType(source, R.id.isAutoTextSwitch, "field 'isAutoTextSwitch'", SwitchButton.class);
    target.isAutoTextTv = Utils.findRequiredViewAsType(source, R.id.isAutoTextTv, "field 'isAutoTextTv'", TextView.class);
    target.textList = Utils.findRequiredViewAsType(source, R.id.textList, "field 'textList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordAudioPopup target = this.target;
    // A second unbind throws instead of clearing anything again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.btnClose = null;
    target.btnRecordType = null;
    target.digitalTimer = null;
    target.waveSfv = null;
    target.btnRecord = null;
    target.recordButtonImage = null;
    target.btnFinishRecord = null;
    target.btnCancelRecord = null;
    target.isAutoTextSwitch = null;
    target.isAutoTextTv = null;
    target.textList = null;

    // Removing the listeners keeps these views from holding on to the popup after unbinding.
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
    btnRecordTypeView.setOnClickListener(null);
    btnRecordTypeView = null;
    btnRecordView.setOnClickListener(null);
    btnRecordView = null;
    btnFinishRecordView.setOnClickListener(null);
    btnFinishRecordView = null;
    btnCancelRecordView.setOnClickListener(null);
    btnCancelRecordView = null;
  }
}
