/*
 * Shows and changes two recording preferences held in CacheUtils as strings, the denoise mode
 * under "RecordType" and the channel count under "RecordChannel", plus the app version. initData
 * turns stored values into labels. Each popup choice writes the value and updates its label right
 * away, so both paths must agree on the stored strings.
 */
package com.talralor.audiouapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.denoise.lib.Denoise;
import com.talralor.audiouapp.view.weiget.BottomPopup;
import com.talralor.library.base.BaseActivity;
import com.talralor.library.base.RxPresenter;
import com.talralor.library.utils.CacheUtils;
import com.talralor.library.utils.Utils;

public class SettingRecordActivity extends BaseActivity {
    @BindView(R.id.tvRecordDenoise)
    TextView tvRecordDenoise;
    @BindView(R.id.tvRecordChannel)
    TextView tvRecordChannel;
    @BindView(R.id.tvVersionName)
    TextView tvVersionName;

    @Override
    protected void initData() {
        //降噪模式
        String recordType = CacheUtils.getInstance().getString("RecordType");
        // A missing key leaves the label as the layout has it. A stored value must be a decimal
        // integer, since it is parsed before being compared with the Denoise mode constants; one
        // matching none also leaves the label unchanged.
        if (recordType != null) {
            int type = Integer.parseInt(recordType);
            if (type == Denoise.MODE_CNS) {
                tvRecordDenoise.setText("CNS");
            } else if (type == Denoise.MODE_DSP) {
                tvRecordDenoise.setText("DSP");
            } else if (type == Denoise.MODE_AINS) {
                tvRecordDenoise.setText("AINS");
            }
        }
        //录音声道
        String recordChannel = CacheUtils.getInstance().getString("RecordChannel");
        if (recordChannel != null) {
            // Only "1" shows mono; any other stored value, including "2", shows stereo.
            if ("1".equals(recordChannel)) {
                tvRecordChannel.setText("单声道");
            } else {
                tvRecordChannel.setText("双声道");
            }
        }
        // Prefixed with V before the version name from Utils.
        tvVersionName.setText("V" + Utils.getVersionName(this));
    }

    @Override
    protected void initListener() {

    }

    @OnClick({R.id.btnRecordChannel, R.id.btnRecordDenoise})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRecordChannel://录音声道
                // The same BottomPopup serves both settings; the int argument differs, 2 here and
                // 1 below.
                new BottomPopup(this, 2, new BottomPopup.BottomPopupListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Position 0 stores "1" and 1 stores "2", the values initData maps back to
                        // the same labels.
                        if (position == 0) {
                            CacheUtils.getInstance().put("RecordChannel", "1");
                            tvRecordChannel.setText("单声道");
                        } else if (position == 1) {
                            CacheUtils.getInstance().put("RecordChannel", "2");
                            tvRecordChannel.setText("双声道");
                        }
                    }
                }).showPopupWindow();
                break;
            case R.id.btnRecordDenoise://降噪模式
                new BottomPopup(this, 1, new BottomPopup.BottomPopupListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (position == 0) {
                            // Positions 0 to 2 store "2", "3" and "8", which initData reads back
                            // through the Denoise constants. Any other position removes the key,
                            // so on the next visit initData leaves the layout's default label.
                            CacheUtils.getInstance().put("RecordType", "2");
                            tvRecordDenoise.setText("CNS");
                        } else if (position == 1) {
                            CacheUtils.getInstance().put("RecordType", "3");
                            tvRecordDenoise.setText("DSP");
                        } else if (position == 2) {
                            CacheUtils.getInstance().put("RecordType", "8");
                            tvRecordDenoise.setText("AINS");
                        } else {
                            CacheUtils.getInstance().remove("RecordType");
                            tvRecordDenoise.setText("关闭");
                        }
                    }
                }).showPopupWindow();
                break;
        }
    }


    @Override
    protected RxPresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_setting_record;
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, SettingRecordActivity.class);
        context.startActivity(starter);
    }
}
