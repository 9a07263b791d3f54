/*
 * Connects RecordAudioActivity to its layout. The constructor looks up each bound view by id under
 * a root view, writes it into the activity's field, and gives five buttons a
 * DebouncingOnClickListener that forwards to btnRecordClick. It keeps its own reference to each
 * clickable view so that unbind can detach those listeners and then null every field. A second
 * unbind throws.
 */
package com.talralor.audiouapp.view.activity;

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
import com.talralor.audiouapp.view.weiget.DigitalTimer;
import com.talralor.audiouapp.view.weiget.wave.view.WaveSurfaceView;

public class RecordAudioActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here is how a repeated unbind is detected.
   */
  private RecordAudioActivity target;

  /**
   * Held apart from the activity's fields because unbind nulls those fields first and still needs
   * these views to remove the listeners.
   */
  private View btnRecordView;
  private View btnFinishRecordView;
  private View btnCancelRecordView;
  private View btnRecordListView;
  private View btnSettingRecordView;

  @UiThread
  public RecordAudioActivity_ViewBinding(RecordAudioActivity target) {
    // Uses the window's decor view as the root, so any view id in the activity's content can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecordAudioActivity_ViewBinding(final RecordAudioActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the quoted field when the id is missing or
    // the view has another type, so a layout mismatch shows up at bind time.
    target.progressAnimation = Utils.findRequiredViewAsType(source, R.id.progressAnimation, "field 'progressAnimation'", ImageView.class);
    target.digitalTimer = Utils.findRequiredViewAsType(source, R.id.digitalTimer, "field 'digitalTimer'", DigitalTimer.class);
    target.waveSfv = Utils.findRequiredViewAsType(source, R.id.wavesfv, "field 'waveSfv'", WaveSurfaceView.class);
    View view;
    // One local variable is reused for each clickable view: it is assigned to the activity field,
    // remembered for unbind, and given a listener that ends in btnRecordClick, where the view id
    // picks the action.
    view = Utils.findRequiredView(source, R.id.btnRecord, "field 'btnRecord' and method 'btnRecordClick'");
    target.btnRecord = view;
    btnRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnRecordClick(p0);
      }
    });
    target.recordButtonImage = Utils.findRequiredViewAsType(source, R.id.recordButtonImage, "field 'recordButtonImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnFinishRecord, "field 'btnFinishRecord' and method 'btnRecordClick'");
    target.btnFinishRecord = view;
    btnFinishRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnRecordClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancelRecord, "field 'btnCancelRecord' and method 'btnRecordClick'");
    target.btnCancelRecord = view;
    btnCancelRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnRecordClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRecordList, "field 'btnRecordList' and method 'btnRecordClick'");
    target.btnRecordList = view;
    btnRecordListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnRecordClick(p0);
      }
    });
    target.isAutoTextSwitch = Utils.findRequiredViewAsType(source, R.id.isAutoTextSwitch, "field 'isAutoTextSwitch'", SwitchButton.class);
    target.isAutoTextTv = Utils.findRequiredViewAsType(source, R.id.isAutoTextTv, "field 'isAutoTextTv'", TextView.class);
    target.textList = Utils.findRequiredViewAsType(source, R.id.textList, "field 'textList'", RecyclerView.class);
    // The settings button has no field in the activity, only the click method, so only the
    // reference for unbind is kept.
    view = Utils.findRequiredView(source, R.id.btnSettingRecord, "method 'btnRecordClick'");
    btnSettingRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnRecordClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordAudioActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressAnimation = null;
    target.digitalTimer = null;
    target.waveSfv = null;
    target.btnRecord = null;
    target.recordButtonImage = null;
    target.btnFinishRecord = null;
    target.btnCancelRecord = null;
    target.btnRecordList = null;
    target.isAutoTextSwitch = null;
    target.isAutoTextTv = null;
    target.textList = null;

    // The listeners capture the activity, so removing them stops the views from keeping it
    // reachable through the click callbacks.
    btnRecordView.setOnClickListener(null);
    btnRecordView = null;
    btnFinishRecordView.setOnClickListener(null);
    btnFinishRecordView = null;
    btnCancelRecordView.setOnClickListener(null);
    btnCancelRecordView = null;
    btnRecordListView.setOnClickListener(null);
    btnRecordListView = null;
    btnSettingRecordView.setOnClickListener(null);
    btnSettingRecordView = null;
  }
}
