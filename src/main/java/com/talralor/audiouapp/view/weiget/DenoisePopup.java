/*
 * Provides a bottom popup where the user picks a noise-reduction mode, an optional sound effect, a
 * level and extra switches, then previews or saves the result. Mode and effect buttons go through
 * onClick, which toggles the model and effect fields, so a second tap clears a choice. The seek
 * bars and spinners write level, effectLevel and reverbLevel. onPlay copies all of these into one
 * reused DenoiseManager.Params and hands it to the DenoisePopupListener. The owner reports
 * playback back through setPlayStatus, which the play button reads to decide between starting and
 * stopping a preview.
 */
package com.talralor.audiouapp.view.weiget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.denoise.DenoiseManager;
import com.talralor.audiouapp.model.denoise.lib.Denoise;
import com.talralor.audiouapp.model.entity.SoundParamsEntity;
import com.talralor.audiouapp.model.record.FileUtils;
import com.talralor.audiouapp.view.adapter.SoundParamsAdapter;
import com.talralor.library.utils.UIUtils;
import com.xw.repo.BubbleSeekBar;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

/**
 * 降噪参数设置
 */
public class DenoisePopup extends BasePopupWindow implements RadioGroup.OnCheckedChangeListener,
        BubbleSeekBar.OnProgressChangedListener, View.OnClickListener {

    @BindView(R.id.typeRnn)
    RadioButton typeRnn;
    @BindView(R.id.typeCns)
    RadioButton typeCns;
    @BindView(R.id.typeDsp)
    RadioButton typeDsp;
    @BindView(R.id.typeAIns)
    RadioButton typeAIns;
    @BindView(R.id.typeBam)
    RadioButton typeBam;
    @BindView(R.id.typeExciter)
    RadioButton typeExciter;
    @BindView(R.id.soundTypeRg)
    RadioGroup soundTypeRg;
    @BindView(R.id.btnPlayDenoise)
    Button btnPlayDenoise;
    @BindView(R.id.seekBar40)
    BubbleSeekBar seekBar40;
    @BindView(R.id.isOpenAgc)
    CheckBox isOpenAgc;
    @BindView(R.id.isOpenEmpty)
    CheckBox isOpenEmpty;
    @BindView(R.id.isOpenReverb)
    CheckBox isOpenReverb;
    @BindView(R.id.radioGroup)
    RadioGroup typeRadioGroup;
    @BindView(R.id.paramsView)
    View paramsView;
    @BindView(R.id.paramsList)
    RecyclerView paramsList;
    @BindView(R.id.seekBar24)
    BubbleSeekBar seekBar24;
    @BindView(R.id.view1)
    View view1;
    @BindView(R.id.spinner1)
    Spinner spinner1;
    @BindView(R.id.spinner2)
    Spinner spinner2;
    @BindView(R.id.soundEffectRg)
    RadioGroup soundEffectRg;

    /**
     * -1 means no type is chosen, as the save check below tests.
     */
    private int model = -1;
    /**
     * Shared by both seek bars, so it holds whichever bar moved last; it is not reset when the
     * mode changes.
     */
    private int level = 10;
    /**
     * Effect code, -1 when none is chosen. It is independent of model, since the effects live in
     * their own RadioGroup.
     */
    private int effect = -1;
    /**
     * Spinner positions, zero-based, passed through unchanged in onPlay.
     */
    private int reverbLevel = 0;
    private int effectLevel = 0;
    /**
     * Mirrors the owner's playback state; only setPlayStatus changes it.
     */
    private boolean isPlay = false;
    /**
     * True when the preview should use denoised sound, false for the original; saving ignores it.
     */
    private boolean isDenoise = true;
    /**
     * Must not be null: the save path, onPlay and dismiss all call it without a check.
     */
    private DenoisePopupListener denoisePopupListener;
    /**
     * A single instance serves the popup's whole life; each onPlay overwrites its fields and
     * passes the same object again.
     */
    private DenoiseManager.Params params;
    private SoundParamsAdapter adapter;

    public interface DenoisePopupListener {
        void onPlay(DenoiseManager.Params params);

        void onStop();
    }

    /**
     * The popup opens at the bottom, and the slide animations below move it in and out from there.
     */
    public DenoisePopup(final Context context, DenoisePopupListener denoisePopupListener) {
        super(context);
        this.denoisePopupListener = denoisePopupListener;
        params = new DenoiseManager.Params();
        setPopupGravity(Gravity.BOTTOM);
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.popup_denoise);
        ButterKnife.bind(this, view);
        // Only soundTypeRg gets a checked listener. The mode and effect buttons use click
        // listeners instead, so a tap on an already checked button can clear it, which a
        // RadioButton alone does not do.
        soundTypeRg.setOnCheckedChangeListener(this);
        typeRnn.setOnClickListener(this);
        typeCns.setOnClickListener(this);
        typeDsp.setOnClickListener(this);
        typeAIns.setOnClickListener(this);
        typeBam.setOnClickListener(this);
        typeExciter.setOnClickListener(this);
        seekBar40.setOnProgressChangedListener(this);
        seekBar24.setOnProgressChangedListener(this);
        paramsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter starts empty; initParamsList fills it when an effect is chosen.
        adapter = new SoundParamsAdapter(null);
        paramsList.setAdapter(adapter);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored as is, 0 for the first item.
                effectLevel = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reverbLevel = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    @OnClick({R.id.btnPlayDenoise, R.id.btnSaveDenoise, R.id.btnCancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                // dismiss also calls onStop, so cancelling ends any running preview.
                dismiss();
                break;
            case R.id.btnSaveDenoise:
                // Stops any preview before saving, even when the check below then refuses the
                // save.
                denoisePopupListener.onStop();
                // Nothing chosen means no mode, no effect and all three switches off; in that case
                // the save is refused with a toast.
                if (model == -1 && effect == -1 && !isOpenAgc.isChecked()
                        && !isOpenEmpty.isChecked() && !isOpenReverb.isChecked()) {
                    UIUtils.showToastLong("未选择任何优化");
                    return;
                }
                // Must be set before onPlay, which reads it to force denoising on when saving.
                params.setSaveFile(true);
                onPlay();
                break;
            case R.id.btnPlayDenoise:
                // Preview is refused for MODE_CUSTOM with denoised sound, but a running preview
                // can still be stopped, since isPlay skips this check.
                if (model == Denoise.MODE_CUSTOM && isDenoise && !isPlay) {
                    UIUtils.showToastLong("当前模式不支持试听");
                    return;
                }
                params.setSaveFile(false);
                // Acts as a toggle: it starts a preview when none runs, otherwise asks the
                // listener to stop. The button label changes only once the owner calls
                // setPlayStatus.
                if (!isPlay) {
                    onPlay();
                } else {
                    denoisePopupListener.onStop();
                }
                break;
        }
    }

    private void onPlay() {
        params.setModel(model);
        params.setLevel(level);
        params.setEffect(effect);
        params.setAgc(isOpenAgc.isChecked());
        params.setEmpty(isOpenEmpty.isChecked());
        params.setOpenReverb(isOpenReverb.isChecked());
        params.setReverbLevel(reverbLevel);
        params.setEffectLevel(effectLevel);
        // Saving always enables denoising, so the original-sound choice affects previews only.
        params.setEnableDenoise(isDenoise || params.isSaveFile());
        params.setFileName(FileUtils.getFileName2());

        denoisePopupListener.onPlay(params);
    }

    public void setPlayStatus(boolean isPlay) {
        this.isPlay = isPlay;
        // The button is null until onCreateContentView binds it; the flag is still stored, so the
        // next tap acts on it.
        if (btnPlayDenoise != null) {
            btnPlayDenoise.setText(isPlay ? "停止试听" : "试听");
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only soundTypeRg is registered here, and only its two sound-type ids change isDenoise.
        switch (group.getId()) {
            case R.id.soundTypeRg:
                if (checkedId == R.id.typeDenoiseSound) {
                    isDenoise = true;
                } else if (checkedId == R.id.typeOriginalSound) {
                    isDenoise = false;
                }
                break;
        }
    }

    @Override
    public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

    }

    @Override
    public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.typeRnn) {
            // Choosing MODE_CUSTOM hides the params panel; clearing it leaves the panel as it is.
            if (model == Denoise.MODE_CUSTOM) {
                model = -1;
                typeRadioGroup.clearCheck();
            } else {
                model = Denoise.MODE_CUSTOM;
                typeRadioGroup.check(viewId);
                paramsView.setVisibility(View.GONE);
            }
        } else if (viewId == R.id.typeCns) {
            if (model == Denoise.MODE_CNS) {
                model = -1;
                typeRadioGroup.clearCheck();
                paramsView.setVisibility(View.GONE);
            } else {
                // MODE_CNS shows the panel with seekBar40, while MODE_DSP below shows seekBar24
                // instead.
                model = Denoise.MODE_CNS;
                typeRadioGroup.check(viewId);
                paramsView.setVisibility(View.VISIBLE);
                seekBar24.setVisibility(View.GONE);
                seekBar40.setVisibility(View.VISIBLE);
            }
        } else if (viewId == R.id.typeDsp) {
            if (model == Denoise.MODE_DSP) {
                model = -1;
                typeRadioGroup.clearCheck();
                paramsView.setVisibility(View.GONE);
            } else {
                model = Denoise.MODE_DSP;
                typeRadioGroup.check(viewId);
                paramsView.setVisibility(View.VISIBLE);
                seekBar24.setVisibility(View.VISIBLE);
                seekBar40.setVisibility(View.GONE);
            }
        } else if (viewId == R.id.typeAIns) {
            if (model == Denoise.MODE_AINS) {
                model = -1;
                typeRadioGroup.clearCheck();
            } else {
                model = Denoise.MODE_AINS;
                typeRadioGroup.check(viewId);
            }
            // MODE_AINS hides the panel whether it is chosen or cleared.
            paramsView.setVisibility(View.GONE);
        } else if (viewId == R.id.typeBam) {
            // The effect buttons toggle effect without touching model; choosing one rebuilds the
            // parameter list for that effect.
            if (effect == Denoise.MODE_BAM) {
                soundEffectRg.clearCheck();
                effect = -1;
            } else {
                effect = Denoise.MODE_BAM;
                soundEffectRg.check(viewId);
                initParamsList();
            }
        } else if (viewId == R.id.typeExciter) {
            if (effect == Denoise.MODE_EXCITER) {
                soundEffectRg.clearCheck();
                effect = -1;
            } else {
                effect = Denoise.MODE_EXCITER;
                soundEffectRg.check(viewId);
                initParamsList();
            }
        }
    }

    /**
     * Replaces the adapter's data with labelled entries for the current effect; a value with no
     * case gives an empty list.
     */
    private void initParamsList() {
        List<SoundParamsEntity> list = new ArrayList<>();

        switch (effect) {
            case 4:
                list.add(new SoundParamsEntity("Gain", -36, 36, -2));
                list.add(new SoundParamsEntity("Amount", -36, 36, -20));
                list.add(new SoundParamsEntity("Harmonics", 0, 10, 8));
                list.add(new SoundParamsEntity("Blend\nHarmonics", -10, 10, 9));
                list.add(new SoundParamsEntity("Scope", 50, 300, 200));
                list.add(new SoundParamsEntity("Floor", 10, 250, 20));
                break;
            case 5:
                list.add(new SoundParamsEntity("Gain", -36, 36, 0));
                list.add(new SoundParamsEntity("Amount", -36, 36, 6));
                list.add(new SoundParamsEntity("Harmonics", 0, 10, 8));
                list.add(new SoundParamsEntity("Blend\nHarmonics", -10, 10, 0));
                list.add(new SoundParamsEntity("Scope", 2000, 12000, 4500));
                list.add(new SoundParamsEntity("Ceiling", 6000, 20000, 7500));
                break;
            case 6:
                list.add(new SoundParamsEntity("Decay\nTime", 1, 15, 2));
                list.add(new SoundParamsEntity("HighFreq\nDamp", 2000, 20000, 5000));
                list.add(new SoundParamsEntity("Diffusion", 0, 10, 5));
                list.add(new SoundParamsEntity("Wet", -100, 6, -5));
                list.add(new SoundParamsEntity("Dry", -100, 6, 0));
                list.add(new SoundParamsEntity("PreDelay", 0, 500, 0));
                list.add(new SoundParamsEntity("BassCut", 20, 20000, 300));
                list.add(new SoundParamsEntity("TrebleCut", 20, 20000, 5000));
                list.add(new SoundParamsEntity("Gain", -36, 36, 0));
                break;
        }
        adapter.setNewData(list);
    }

    @Override
    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        // Both seek bars feed this method, and the bar's integer progress becomes the level.
        level = progress;
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // Slides in from one of its own heights below to its resting place in 200 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0
                , Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(200);
        return translateAnimation;
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        // Slides down by one of its own heights in 200 ms on the way out.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0
                , Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f);
        translateAnimation.setDuration(200);
        return translateAnimation;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the base dismiss on every close, so the listener can stop a preview however
        // the popup was closed.
        denoisePopupListener.onStop();
    }
}
