/*
 * Binds the activity's views by id into its fields and routes clicks on the search, import and
 * three tab buttons to onViewClicked; unbind undoes both. Lookups use Butter Knife's required-view
 * helpers, so a layout missing one of these ids, or holding the wrong widget type, fails while the
 * binding is built, before the activity reads any field.
 */
package com.talralor.audiouapp.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talralor.audiouapp.R;

public class FileListActivity_ViewBinding implements Unbinder {
  private FileListActivity target;

  /**
   * Clicked views are kept here so unbind can detach their listeners.
   */
  private View btnImportAudioView;

  private View btnSearchView;

  private View btn1View;

  private View btn2View;

  private View btn3View;

  @UiThread
  public FileListActivity_ViewBinding(FileListActivity target) {
    // The window's decor view is the root, so ids are found anywhere in the activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FileListActivity_ViewBinding(final FileListActivity target, View source) {
    this.target = target;

    View view;
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.etSearch, "field 'etSearch'", EditText.class);
    target.btnCancelSearch = Utils.findRequiredViewAsType(source, R.id.btnCancelSearch, "field 'btnCancelSearch'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnImportAudio, "field 'btnImportAudio' and method 'onViewClicked'");
    target.btnImportAudio = Utils.castView(view, R.id.btnImportAudio, "field 'btnImportAudio'", TextView.class);
    btnImportAudioView = view;
    // DebouncingOnClickListener ignores clicks until its reset is posted on the main thread, so a
    // fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.contentList = Utils.findRequiredView(source, R.id.content_list, "field 'contentList'");
    target.folderList = Utils.findRequiredViewAsType(source, R.id.folderList, "field 'folderList'", RecyclerView.class);
    target.searchFlag = Utils.findRequiredView(source, R.id.search_flag, "field 'searchFlag'");
    view = Utils.findRequiredView(source, R.id.btnSearch, "field 'btnSearch' and method 'onViewClicked'");
    target.btnSearch = Utils.castView(view, R.id.btnSearch, "field 'btnSearch'", ImageView.class);
    btnSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The tab buttons have no fields in the activity; only the view is stored, for listener
    // removal.
    view = Utils.findRequiredView(source, R.id.btn1, "method 'onViewClicked'");
    btn1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn2, "method 'onViewClicked'");
    btn2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn3, "method 'onViewClicked'");
    btn3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The arrays are built in id order, so images[i] and texts[i] belong to tab i, as changeButton
    // expects.
    target.images = Utils.arrayFilteringNull(
      Utils.findRequiredViewAsType(source, R.id.image1, "field 'images'", ImageView.class), 
      Utils.findRequiredViewAsType(source, R.id.image2, "field 'images'", ImageView.class), 
      Utils.findRequiredViewAsType(source, R.id.image3, "field 'images'", ImageView.class));
    target.texts = Utils.arrayFilteringNull(
      Utils.findRequiredViewAsType(source, R.id.text1, "field 'texts'", TextView.class), 
      Utils.findRequiredViewAsType(source, R.id.text2, "field 'texts'", TextView.class), 
      Utils.findRequiredViewAsType(source, R.id.text3, "field 'texts'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    FileListActivity target = this.target;
    // A second unbind throws instead of failing later on views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the activity no longer holds these views after unbinding.
    target.etSearch = null;
    target.btnCancelSearch = null;
    target.btnImportAudio = null;
    target.contentList = null;
    target.folderList = null;
    target.searchFlag = null;
    target.btnSearch = null;
    target.images = null;
    target.texts = null;

    // Listeners are cleared because each one captures target.
    btnImportAudioView.setOnClickListener(null);
    btnImportAudioView = null;
    btnSearchView.setOnClickListener(null);
    btnSearchView = null;
    btn1View.setOnClickListener(null);
    btn1View = null;
    btn2View.setOnClickListener(null);
    btn2View = null;
    btn3View.setOnClickListener(null);
    btn3View = null;
  }
}
