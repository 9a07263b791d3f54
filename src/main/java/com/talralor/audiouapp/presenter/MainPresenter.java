/*
 * Runs two startup tasks for the main screen. initData copies sample audio into the app's external
 * "Audio" directory once, saves each copy as a RecordEntity, and sets SettingTable's initAudio
 * flag so later calls skip the copy. checkUpdate runs when the device brand or the channel name
 * equals "vivo", ignoring case. It then sends a signed request through VivoModel, and if the reply
 * reports a higher version name it opens this package's detail page in the store app.
 */
package com.talralor.audiouapp.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talralor.audiouapp.App;
import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.api.vivo.VivoModel;
import com.talralor.audiouapp.model.api.vivo.VivoParams;
import com.talralor.audiouapp.model.api.vivo.VivoResult;
import com.talralor.audiouapp.model.api.vivo.VoviUtil;
import com.talralor.audiouapp.model.db.RecordEntity;
import com.talralor.audiouapp.model.db.SettingTable;
import com.talralor.audiouapp.model.record.FileUtils;
import com.talralor.audiouapp.utils.MediaUtil;
import com.talralor.audiouapp.view.interfaces.MainView;
import com.talralor.library.base.RxObserver;
import com.talralor.library.base.RxPresenter;
import com.talralor.library.utils.UIUtils;
import com.talralor.library.utils.Utils;

import java.io.File;

import org.litepal.LitePal;

public class MainPresenter extends RxPresenter<MainView> {

    public MainPresenter(MainView view){
        attachView(view);
    }

    public void initData() {
        // Expects a SettingTable row to exist already, since the result is used without a null
        // check.
        SettingTable settingTable = LitePal.findFirst(SettingTable.class);
        if (settingTable.getInitAudio() == 0) {
            // 提供样例音频文件
            File dirs = App.getContext().getExternalFilesDir("Audio");
            if (!dirs.exists()) {
                dirs.mkdirs();
            }
            // Index 0 becomes the original example and every later index the denoised one with
            // denoise 10; null entries are skipped but still use up their index, so {a, null, c}
            // saves a as original and c as denoised.
            String[] pcmPaths = FileUtils.copyResToSdcard(dirs.getAbsolutePath());
            if (pcmPaths != null && pcmPaths.length > 0) {
                for (int i = 0; i < pcmPaths.length; i++) {
                    if (pcmPaths[i] != null) {
                        RecordEntity entity = new RecordEntity();
                        if (i == 0) {
                            entity.setName(UIUtils.getString(R.string.original_sound_example));
                        } else {
                            entity.setName(UIUtils.getString(R.string.ai_denoise_sound_example));
                            entity.setDenoise(10);
                        }
                        entity.setPath(pcmPaths[i]);
                        entity.setDuration(MediaUtil.getAudioTime(pcmPaths[i]));
                        entity.setSize(FileUtils.getFileSize(pcmPaths[i]));
                        entity.setType(FileUtils.getFileType(pcmPaths[i]));
                        entity.save();
                    }
                }
            }
            // The flag is set even when nothing was copied, so the copy is never retried.
            settingTable.setInitAudio(1);
            settingTable.save();
        }
    }


    public void checkUpdate() {
        String brand = Utils.getDeviceBrand();
        // && binds tighter than ||, so a matching channel alone is enough, and brand may then be
        // null when passed on.
        if (brand != null && brand.equalsIgnoreCase("vivo")
                || "vivo".equalsIgnoreCase(App.getChannelName())) {
            checkVivoUpdate(brand);
        }

    }

    private void checkVivoUpdate(String brand) {
        String packageName = mView.getBaseActivity().getPackageName();
        final String version = Utils.getVersionName(mView.getBaseActivity());
        // The same timestamp goes into both the signature and the params, so the two must use one
        // value.
        long timestamp = System.currentTimeMillis();
        String sign = VoviUtil.getSign(packageName, version, brand, timestamp);
        VivoParams params = new VivoParams();
        params.setAccount("YOUR_VIVO_ACCOUNT");
        params.setSign(sign);
        params.setTimestamp(timestamp);
        params.setBizParam(VoviUtil.getBizParam(packageName, version, brand));
        VivoModel.getInstance().getHomeInfo(params, new RxObserver<VivoResult>(mView) {
            @Override
            public void onSuccess(VivoResult result) {
                try {
                    // Only code 0 is acted on; any other code does nothing.
                    if (result.getCode() == 0) {
                        // Both version names must be dot-separated whole numbers, compared part by
                        // part (1.10 is above 1.9); otherwise the catch below swallows the error and
                        // no jump happens. Only a strictly higher store version triggers the jump.
                        if (compareVersion(result.getVersionName(), version) > 0) {
                            jumpToAppStoreDetailUpdate(MainPresenter.this.mView.getBaseActivity());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Compares dot-separated version names part by part as numbers; a missing part counts as 0.
     */
    private static int compareVersion(String version1, String version2) {
        // split takes a regex, hence the escaped dot; for example "1.2" against "1.2.0" gives 0,
        // and "1.10" against "1.9" gives 1.
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int part1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            int part2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
            if (part1 != part2) {
                return Integer.compare(part1, part2);
            }
        }
        return 0;
    }

    /**
     * 跳转到 vivo 应用商店详情页进行更新
     */
    public static void jumpToAppStoreDetailUpdate(Context context) {
        // Without the store app installed, nothing happens and no other update route is tried.
        if (Utils.isInstallApp(context, "com.bbk.appstore")) {
            Intent intent = new Intent();
            intent.setData(Uri.parse("vivomarket://details?id=" + context.getPackageName() +
                    "&th_name=self_update"));
            intent.setPackage("com.bbk.appstore");
            // NEW_TASK lets this start from a non-activity context; CLEAR_TOP brings an existing
            // store activity to the top instead of stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}
