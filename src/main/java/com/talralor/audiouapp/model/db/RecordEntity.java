package com.talralor.audiouapp.model.db;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * One recording in the list. The id field is kept here (not only in LitePalSupport) so it survives
 * being passed through an Intent.
 */
public class RecordEntity extends LitePalSupport implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    /**
     * The playable file (mp3 for recordings).
     */
    private String path;
    /**
     * The WAV source used for denoising; null until one exists.
     */
    private String originPath;
    private long createTime = System.currentTimeMillis();
    /**
     * Duration in ms.
     */
    private int duration;
    private String size;
    private String type;
    /**
     * 0 original, 2 fast (CNS), 10 AI.
     */
    private int denoise;
    /**
     * 1 when blank skipping was used.
     */
    private int isRnn;
    /**
     * 0 until the recording was played once.
     */
    private int isNew;
    /**
     * Suffix counter for denoised copies.
     */
    private int fileIndex;
    /**
     * True while the MP3 conversion runs.
     */
    private boolean showProgress;

    /**
     * Player state: 0 stopped, 1 playing, 2 paused.
     */
    @Column(ignore = true)
    private int playStatus;
    @Column(ignore = true)
    private int current;
    @Column(ignore = true)
    private int total;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getOriginPath() {
        return originPath;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getDenoise() {
        return denoise;
    }

    public void setDenoise(int denoise) {
        this.denoise = denoise;
    }

    public int getIsRnn() {
        return isRnn;
    }

    public void setIsRnn(int isRnn) {
        this.isRnn = isRnn;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getIndex() {
        return fileIndex;
    }

    public void setIndex(int index) {
        this.fileIndex = index;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
