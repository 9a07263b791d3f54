/*
 * Wires RecordListActivity's views and click handlers from a view tree and undoes that in unbind.
 * The constructor finds each required view by id, stores five of them in the activity's fields,
 * and routes seven buttons to onViewClicked through DebouncingOnClickListener. Those seven clicked
 * views are kept so unbind can detach their listeners. unbind may run once; a second call throws.
 */
package com.talralor.audiouapp.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talralor.audiouapp.R;

public class RecordListActivity_ViewBinding implements Unbinder {
  private RecordListActivity target;

  private View btnSelectAllClick, btnSettingClick, btnGoRecordClick, btnImportAudioClick, btnDeleteCancelClick,
      btnDeleteClick, btnFilterClick;

  @UiThread
  public RecordListActivity_ViewBinding(RecordListActivity target) {
    // Uses the window's decor view as the root so lookups cover the whole content layout.
    this(target,target.getWindow().getDecorView());
  }

  @UiThread
  public RecordListActivity_ViewBinding(final RecordListActivity target, View source) {
    this.target = target;

    View view;
    // The description string appears in the exception raised when the id is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.btnSelectAll, 
        "field 'btnSelectAll' and method 'onViewClicked'");
    // castView checks that the found view is a TextView before it is stored.
    target.btnSelectAll = Utils.castView(view, R.id.btnSelectAll, 
        "field 'btnSelectAll'", TextView.class);
    // Kept only so unbind can remove the listener.
    btnSelectAllClick=view;
    // The debouncing listener ignores further clicks until the next frame, so a double tap runs
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    target.deleteView = 
        Utils.findRequiredView(source, R.id.deleteView, "field 'deleteView'");
    target.btnDeleteView = 
        Utils.findRequiredView(source, R.id.btnDeleteView, "field 'btnDeleteView'");
    target.tvTitle = 
        Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'",
        TextView.class);
    target.etSearch = 
        Utils.findRequiredViewAsType(source, R.id.etSearch, "field 'etSearch'",
        EditText.class);
    view = Utils.findRequiredView(source, R.id.btnSetting, "method 'onViewClicked'");
    btnSettingClick=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnGoRecord, "method 'onViewClicked'");
    btnGoRecordClick=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnImportAudio, "method 'onViewClicked'");
    btnImportAudioClick=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDeleteCancel, "method 'onViewClicked'");
    btnDeleteCancelClick=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDelete, "method 'onViewClicked'");
    btnDeleteClick=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFilter, "method 'onViewClicked'");
    btnFilterClick=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is cleared before the fields, so a repeated unbind hits the null check and throws.
    RecordListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSelectAll = null;
    target.deleteView = null;
    target.btnDeleteView = null;
    target.tvTitle = null;
    target.etSearch = null;

    // Listeners are detached so the views no longer hold the activity through their callbacks.
    btnSelectAllClick.setOnClickListener(null);
    btnSelectAllClick=null;
    btnSettingClick.setOnClickListener(null);
    btnSettingClick=null;
    btnGoRecordClick.setOnClickListener(null);
    btnGoRecordClick=null;
    btnImportAudioClick.setOnClickListener(null);
    btnImportAudioClick=null;
    btnDeleteCancelClick.setOnClickListener(null);
    btnDeleteCancelClick=null;
    btnDeleteClick.setOnClickListener(null);
    btnDeleteClick=null;
    btnFilterClick.setOnClickListener(null);
    btnFilterClick=null;
  }
}
