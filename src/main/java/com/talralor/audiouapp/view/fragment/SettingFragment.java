/*
 * Shows the settings screen: an isRnn on/off radio and three mutually exclusive denoise radios,
 * all backed by the first SettingTable row stored through LitePal. initData loads that row into
 * settingTable, marks the matching radios and then asks for phone-state permission. Each later
 * radio change arrives through onCheckChanged, which edits the same row and saves it immediately.
 * The contact link opens an info popup and the privacy link opens a separate activity.
 */
package com.talralor.audiouapp.view.fragment;

import android.Manifest;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talralor.audiouapp.App;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.db.SettingTable;
import com.talralor.audiouapp.model.denoise.lib.Denoise;
import com.talralor.audiouapp.view.activity.PrivacyActivity;
import com.talralor.audiouapp.view.weiget.CustomRadio;
import com.talralor.audiouapp.view.weiget.InfoPopup;
import com.talralor.library.base.BaseFragment;
import com.talralor.library.base.RxPresenter;
import com.talralor.library.utils.CacheUtils;
import com.talralor.library.utils.UIUtils;
import com.talralor.library.utils.Utils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import org.litepal.LitePal;

public class SettingFragment extends BaseFragment implements CustomRadio.CustomRadioCheckListener {

    @BindView(R.id.checkRnn)
    CustomRadio checkRnn;
    @BindView(R.id.checkNoDenoise)
    CustomRadio checkNoDenoise;
    @BindView(R.id.checkCns)
    CustomRadio checkCns;
    @BindView(R.id.checkAi)
    CustomRadio checkAi;
    @BindView(R.id.tv_desc)
    TextView tvDesc;

    @BindView(R.id.btn_contact)
    TextView btnContact;

    @BindView(R.id.btn_privacy)
    TextView btnPrivacy;

    @BindView(R.id.tv_version)
    TextView tv_version;

    /**
     * Loaded once in initData and reused by onCheckChanged, so initData must run before any radio
     * change; every change is saved on this same object.
     */
    private SettingTable settingTable;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    protected void initListener() {
        checkRnn.setCustomRadioCheckListener(this);
        checkNoDenoise.setCustomRadioCheckListener(this);
        checkCns.setCustomRadioCheckListener(this);
        checkAi.setCustomRadioCheckListener(this);
    }

    @Override
    protected void initData() {
        // The lines below dereference the result directly, so a settings row must already exist in
        // the database when this screen opens.
        settingTable = LitePal.findFirst(SettingTable.class);
        checkRnn.setSelected(settingTable.getIsRnn() == 1);

        // Only one denoise radio is marked: 0 selects the none radio, the two mode constants
        // select CNS or AI, and any other stored value leaves all three unmarked.
        if (settingTable.getDenoise() == 0) {
            checkNoDenoise.setSelected(true);
        } else if (settingTable.getDenoise() == Denoise.MODE_CNS) {
            checkCns.setSelected(true);
        } else if (settingTable.getDenoise() == Denoise.MODE_CUSTOM) {
            checkAi.setSelected(true);
        }

        btnContact.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btnPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        tv_version.setText("V" + Utils.getVersionName(getActivity()));

        checkPermission();
    }

    @Override
    protected RxPresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    private void checkPermission() {
        // 如果拒绝了权限，先跳过，两天后再提示
        String rejectTime = CacheUtils.getInstance().getString("phone_reject_time");
        if (rejectTime != null) {
            // The stored value is the millisecond timestamp written below as a decimal string;
            // parseLong throws on anything else.
            long reject = Long.parseLong(rejectTime);
            long now = System.currentTimeMillis();
            // The window is 1000*60*60*24*2 = 172,800,000 ms, and the long cast makes the product
            // long arithmetic. A denial one day ago gives a difference of 86,400,000, which is
            // below the window, so the method returns without asking.
            if (now - reject < (long) 1000 * 60 * 60 * 24 * 2) {
                return;
            }
        }

        new RxPermissions(getActivity())
                .request(Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean b) throws Exception {
                        if (!b) {
                            UIUtils.showToastLong("权限被拒绝");
                            // Saved as a string so the check above can parse it back on the next
                            // call.
                            CacheUtils.getInstance().put("phone_reject_time", System.currentTimeMillis() + "");
                        } else {
                            App.initSDK();
                        }
                    }
                });
    }

    /**
     * Both links are routed here; any id other than btn_contact opens the privacy page.
     */
    @OnClick({R.id.btn_contact, R.id.btn_privacy})
    public void onClick(View view) {
        if (view.getId() == R.id.btn_contact) {
            InfoPopup infoPopup = new InfoPopup(getActivity());
            infoPopup.showPopupWindow();
        } else {
            PrivacyActivity.start(getActivity());
        }
    }

    @Override
    public void onCheckChanged(View v, boolean isChecked) {
        if (v.getId() == R.id.checkRnn) {
            settingTable.setIsRnn(isChecked ? 1 : 0);
            if (isChecked) {
                App.upEvent(getActivity(), "EVENT_VOICEONLY_CF");
            }
        } else if (v.getId() == R.id.checkNoDenoise) {
            checkCns.setSelected(false);
            checkAi.setSelected(false);
            settingTable.setDenoise(0);
        } else if (v.getId() == R.id.checkCns) {
            checkNoDenoise.setSelected(false);
            checkAi.setSelected(false);
            settingTable.setDenoise(2);
            if (isChecked) {
                App.upEvent(getActivity(), "EVENT_FS_CF");
            }
        } else if (v.getId() == R.id.checkAi) {
            checkNoDenoise.setSelected(false);
            checkCns.setSelected(false);
            settingTable.setDenoise(10);
            if (isChecked) {
                App.upEvent(getActivity(), "EVENT_AI_CF");
            }
        }
        // Saved after every branch, so the stored row follows the last tap at once.
        settingTable.save();
    }
}
