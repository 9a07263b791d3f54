/*
 * Connects RecordPlayActivity to its inflated layout: each annotated field is looked up by id and
 * cast to its declared type, and every clickable id gets a debounced listener forwarding to
 * onViewClicked. Views that carry a listener are kept so unbind can detach them later. The binding
 * must be built after the layout is set and unbound once; a second unbind throws.
 */
package com.talralor.audiouapp.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talralor.audiouapp.R;

public class RecordPlayActivity_ViewBinding implements Unbinder {
  private RecordPlayActivity target;

  private View btnPlayView;
  private View btnExportView;
  private View btnBackView;
  private View btnAdvanceView;
  private View btnDenoiseView;

  @UiThread
  public RecordPlayActivity_ViewBinding(RecordPlayActivity target) {
    // With no root given, the window's decor view is searched, so the activity's content must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecordPlayActivity_ViewBinding(final RecordPlayActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is absent or the view has another type, so a layout change
    // fails at bind time, not later with a null.
    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextView.class);
    target.tvCurrent = Utils.findRequiredViewAsType(source, R.id.tvCurrent, "field 'tvCurrent'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnPlay, "field 'btnPlay' and method 'onViewClicked'");
    target.btnPlay = Utils.castView(view, R.id.btnPlay, "field 'btnPlay'", ImageView.class);
    btnPlayView = view;
    // The debouncing listener lets one click through and ignores more until the main thread has
    // run again, so a double tap on Play doesn't pause straight after starting.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnExport, "field 'btnExport' and method 'onViewClicked'");
    target.btnExport = Utils.castView(view, R.id.btnExport, "field 'btnExport'", TextView.class);
    btnExportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.textList = Utils.findRequiredViewAsType(source, R.id.textList, "field 'textList'", RecyclerView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tvLocation, "field 'tvLocation'", TextView.class);
    target.tvCreateTime = Utils.findRequiredViewAsType(source, R.id.tvCreateTime, "field 'tvCreateTime'", TextView.class);
    // The skip and denoise buttons have no field; only their click wiring is kept.
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'onViewClicked'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAdvance, "method 'onViewClicked'");
    btnAdvanceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDenoise, "method 'onViewClicked'");
    btnDenoiseView = view;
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
    RecordPlayActivity target = this.target;
    // Nulling target first makes a repeat call fail here rather than clear fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFileName = null;
    target.tvCurrent = null;
    target.seekBar = null;
    target.tvTotal = null;
    target.btnPlay = null;
    target.btnExport = null;
    target.textList = null;
    target.tvLocation = null;
    target.tvCreateTime = null;

    // Detaching listeners keeps a late click from calling onViewClicked after its view fields were
    // cleared.
    btnPlayView.setOnClickListener(null);
    btnPlayView = null;
    btnExportView.setOnClickListener(null);
    btnExportView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnAdvanceView.setOnClickListener(null);
    btnAdvanceView = null;
    btnDenoiseView.setOnClickListener(null);
    btnDenoiseView = null;
  }
}
