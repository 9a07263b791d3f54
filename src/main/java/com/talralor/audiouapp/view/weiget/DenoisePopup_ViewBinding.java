/*
 * Wires a DenoisePopup to the views inside a given root view. The constructor finds each required
 * view by id, casts it to the field's type and stores it on the target. It also hooks three
 * buttons to the target's onViewClicked through debouncing click listeners. References to those
 * three buttons are kept here so unbind can detach their listeners. Binding must happen on the UI
 * thread, and unbind may run only once; after it, every bound field on the target is null.
 */
package com.talralor.audiouapp.view.weiget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talralor.audiouapp.R;
import com.xw.repo.BubbleSeekBar;

public class DenoisePopup_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here marks the binding as already released.
   */
  private DenoisePopup target;

  /**
   * Kept, with the two views below, so unbind can remove their click listeners; btnCancel and
   * btnSaveDenoise have no target field, so these are the only handles on them.
   */
  private View btnPlayDenoiseView;

  private View btnCancelView;

  private View btnSaveDenoiseView;

  @UiThread
  public DenoisePopup_ViewBinding(final DenoisePopup target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType throws if the id is absent from source or the view has another
    // type; the quoted text names the field in that error.
    target.typeRadioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'typeRadioGroup'", RadioGroup.class);
    target.typeRnn = Utils.findRequiredViewAsType(source, R.id.typeRnn, "field 'typeRnn'", RadioButton.class);
    target.typeCns = Utils.findRequiredViewAsType(source, R.id.typeCns, "field 'typeCns'", RadioButton.class);
    target.typeDsp = Utils.findRequiredViewAsType(source, R.id.typeDsp, "field 'typeDsp'", RadioButton.class);
    target.typeAIns = Utils.findRequiredViewAsType(source, R.id.typeAIns, "field 'typeAIns'", RadioButton.class);
    target.paramsView = Utils.findRequiredView(source, R.id.paramsView, "field 'paramsView'");
    target.seekBar40 = Utils.findRequiredViewAsType(source, R.id.seekBar40, "field 'seekBar40'", BubbleSeekBar.class);
    target.seekBar24 = Utils.findRequiredViewAsType(source, R.id.seekBar24, "field 'seekBar24'", BubbleSeekBar.class);
    target.soundEffectRg = Utils.findRequiredViewAsType(source, R.id.soundEffectRg, "field 'soundEffectRg'", RadioGroup.class);
    target.typeBam = Utils.findRequiredViewAsType(source, R.id.typeBam, "field 'typeBam'", RadioButton.class);
    target.typeExciter = Utils.findRequiredViewAsType(source, R.id.typeExciter, "field 'typeExciter'", RadioButton.class);
    target.paramsList = Utils.findRequiredViewAsType(source, R.id.paramsList, "field 'paramsList'", RecyclerView.class);
    target.isOpenAgc = Utils.findRequiredViewAsType(source, R.id.isOpenAgc, "field 'isOpenAgc'", CheckBox.class);
    target.isOpenEmpty = Utils.findRequiredViewAsType(source, R.id.isOpenEmpty, "field 'isOpenEmpty'", CheckBox.class);
    target.isOpenReverb = Utils.findRequiredViewAsType(source, R.id.isOpenReverb, "field 'isOpenReverb'", CheckBox.class);
    target.soundTypeRg = Utils.findRequiredViewAsType(source, R.id.soundTypeRg, "field 'soundTypeRg'", RadioGroup.class);
    // btnPlayDenoise is both a field and a click target, so it is looked up once, cast separately
    // for the field, and the raw view is reused for the listener.
    view = Utils.findRequiredView(source, R.id.btnPlayDenoise, "field 'btnPlayDenoise' and method 'onViewClicked'");
    target.btnPlayDenoise = Utils.castView(view, R.id.btnPlayDenoise, "field 'btnPlayDenoise'", Button.class);
    btnPlayDenoiseView = view;
    // The debouncing listener drops rapid repeat clicks; each click forwards the clicked view, so
    // one handler on the target can serve all three buttons.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.spinner1 = Utils.findRequiredViewAsType(source, R.id.spinner1, "field 'spinner1'", Spinner.class);
    target.spinner2 = Utils.findRequiredViewAsType(source, R.id.spinner2, "field 'spinner2'", Spinner.class);
    target.view1 = Utils.findRequiredView(source, R.id.view1, "field 'view1'");
    // Only a click binding exists for btnCancel, so no target field is set; the view is kept here
    // for unbind.
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onViewClicked'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSaveDenoise, "method 'onViewClicked'");
    btnSaveDenoiseView = view;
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
    // Reading and nulling this.target first makes a second call fail with IllegalStateException
    // instead of clearing twice.
    DenoisePopup target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.typeRadioGroup = null;
    target.typeRnn = null;
    target.typeCns = null;
    target.typeDsp = null;
    target.typeAIns = null;
    target.paramsView = null;
    target.seekBar40 = null;
    target.seekBar24 = null;
    target.soundEffectRg = null;
    target.typeBam = null;
    target.typeExciter = null;
    target.paramsList = null;
    target.isOpenAgc = null;
    target.isOpenEmpty = null;
    target.isOpenReverb = null;
    target.soundTypeRg = null;
    target.btnPlayDenoise = null;
    target.spinner1 = null;
    target.spinner2 = null;
    target.view1 = null;

    // Removing the listeners stops the anonymous classes, which capture target, from keeping the
    // popup reachable through its views.
    btnPlayDenoiseView.setOnClickListener(null);
    btnPlayDenoiseView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnSaveDenoiseView.setOnClickListener(null);
    btnSaveDenoiseView = null;
  }
}
