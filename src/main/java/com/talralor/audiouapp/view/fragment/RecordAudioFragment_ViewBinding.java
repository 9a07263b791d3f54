/*
 * Connects a RecordAudioFragment to its inflated layout. The constructor looks up each required
 * view by ID and stores it in the fragment's fields. It also wires the record, finish and cancel
 * buttons to the fragment's one btnRecordClick handler. unbind reverses this by nulling those
 * fields and detaching the three click listeners, and a second call to it throws.
 */
package com.talralor.audiouapp.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talralor.audiouapp.R;
import com.talralor.audiouapp.view.weiget.DigitalTimer;
import com.talralor.audiouapp.view.weiget.wave.view.WaveSurfaceView;

import xyz.doikki.videoplayer.player.VideoView;

public class RecordAudioFragment_ViewBinding implements Unbinder {
  private RecordAudioFragment target;

  /**
   * Own references to the three clickable views. They are kept apart from the fragment's fields so
   * that unbind can still detach their listeners after it has nulled those fields.
   */
  private View btnRecordView;

  private View btnFinishRecordView;

  private View btnCancelRecordView;

  @UiThread
  public RecordAudioFragment_ViewBinding(final RecordAudioFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the ID is absent from the source view, and the AsType variants also
    // check the view's class. The quoted text names the field in that error.
    target.progressAnimation = Utils.findRequiredViewAsType(source, R.id.progressAnimation, "field 'progressAnimation'", ImageView.class);
    target.recordView = Utils.findRequiredView(source, R.id.recordView, "field 'recordView'");
    target.digitalTimer = Utils.findRequiredViewAsType(source, R.id.digitalTimer, "field 'digitalTimer'", DigitalTimer.class);
    target.waveSfv = Utils.findRequiredViewAsType(source, R.id.wavesfv, "field 'waveSfv'", WaveSurfaceView.class);
    view = Utils.findRequiredView(source, R.id.btnRecord, "field 'btnRecord' and method 'btnRecordClick'");
    target.btnRecord = view;
    btnRecordView = view;
    // The debouncing listener drops a click that comes in quick succession after another, so a
    // fast double tap calls btnRecordClick once. All three buttons share this handler, so the view
    // passed to it is the only thing that tells them apart.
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
    target.tvRecordHint = Utils.findRequiredViewAsType(source, R.id.tv_record_hint, "field 'tvRecordHint'", TextView.class);
    target.buttonView = Utils.findRequiredView(source, R.id.button_view, "field 'buttonView'");
    target.tvDenoise = Utils.findRequiredViewAsType(source, R.id.tv_denoise, "field 'tvDenoise'", TextView.class);
    target.tvRnn = Utils.findRequiredViewAsType(source, R.id.tv_rnn, "field 'tvRnn'", TextView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordAudioFragment target = this.target;
    // A null target means unbind already ran. Throwing here stops a second call from reaching the
    // click-view references below, which are already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressAnimation = null;
    target.recordView = null;
    target.digitalTimer = null;
    target.waveSfv = null;
    target.btnRecord = null;
    target.recordButtonImage = null;
    target.btnFinishRecord = null;
    target.btnCancelRecord = null;
    target.tvRecordHint = null;
    target.buttonView = null;
    target.tvDenoise = null;
    target.tvRnn = null;
    target.videoView = null;

    // Removing the listeners drops the anonymous classes that capture the fragment, so these views
    // no longer keep it reachable.
    btnRecordView.setOnClickListener(null);
    btnRecordView = null;
    btnFinishRecordView.setOnClickListener(null);
    btnFinishRecordView = null;
    btnCancelRecordView.setOnClickListener(null);
    btnCancelRecordView = null;
  }
}
