package com.talralor.audiouapp.model.db;

import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.denoise.lib.Denoise;
import com.talralor.library.utils.UIUtils;

import org.litepal.crud.LitePalSupport;

/**
 * The single settings row. App creates it on first start.
 */
public class SettingTable extends LitePalSupport {

    /**
     * 1 once the backup file has been restored.
     */
    private int isFirst;
    /**
     * 1 once the example recordings have been copied.
     */
    private int initAudio;
    /**
     * 1 to skip blank audio while recording.
     */
    private int isRnn;
    /**
     * Recorder mode: 0 none, 2 CNS, 3 DSP, 8 AINS, 10 AI post-process.
     */
    private int denoise;

    public int getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(int isFirst) {
        this.isFirst = isFirst;
    }

    public int getInitAudio() {
        return initAudio;
    }

    public void setInitAudio(int initAudio) {
        this.initAudio = initAudio;
    }

    public int getIsRnn() {
        return isRnn;
    }

    public void setIsRnn(int isRnn) {
        this.isRnn = isRnn;
    }

    public int getDenoise() {
        return denoise;
    }

    public void setDenoise(int denoise) {
        this.denoise = denoise;
    }

    /**
     * Label of the current mode, the same texts the record list shows: "" for none, the fast
     * label for 2, the AI label for any other mode.
     */
    public String getDenoiseText() {
        if (denoise == 0) {
            return "";
        } else if (denoise == Denoise.MODE_CNS) {
            return UIUtils.getString(R.string.fast_denoise);
        }
        return UIUtils.getString(R.string.ai_denoise);
    }
}
