/*
 * Connects a RecordFileFragment to its layout. The constructor fills the title and search-anchor
 * fields and routes clicks on the search, import and filter buttons to the fragment's one
 * onViewClicked method, which switches on the view ID. unbind clears those fields and listeners
 * and throws if it is called a second time.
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

public class RecordFileFragment_ViewBinding implements Unbinder {
  private RecordFileFragment target;

  /**
   * The three buttons have no fragment fields, so these references are the only way unbind can
   * reach them to remove their listeners.
   */
  private View btnSearchView;

  private View btnImportAudioView;

  private View btnFilterView;

  @UiThread
  public RecordFileFragment_ViewBinding(final RecordFileFragment target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.searchFlag = Utils.findRequiredView(source, R.id.search_flag, "field 'searchFlag'");
    view = Utils.findRequiredView(source, R.id.btnSearch, "method 'onViewClicked'");
    btnSearchView = view;
    // Clicks in quick succession are dropped, so a fast double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnImportAudio, "method 'onViewClicked'");
    btnImportAudioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFilter, "method 'onViewClicked'");
    btnFilterView = view;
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
    RecordFileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.searchFlag = null;

    btnSearchView.setOnClickListener(null);
    btnSearchView = null;
    btnImportAudioView.setOnClickListener(null);
    btnImportAudioView = null;
    btnFilterView.setOnClickListener(null);
    btnFilterView = null;
  }
}
