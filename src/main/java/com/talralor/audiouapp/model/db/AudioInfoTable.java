/*
 * LitePal row for one recording, used by the older list screens. The non-ignored fields are stored
 * in the table. The three @Column(ignore = true) fields hold player state only in memory, so they
 * are 0 again after a reload. The class is Serializable, so a row can travel with its stored
 * fields.
 */
package com.talralor.audiouapp.model.db;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * One recording of the older list screens.
 */
public class AudioInfoTable extends LitePalSupport implements Serializable {

    /**
     * A fixed UID keeps objects serialised by one build readable by a recompiled one.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Has a getter but no setter, and is declared here so the row id stays with the object when it
     * is serialised.
     */
    private long id;
    private String name;
    private String path;
    /**
     * Has no setter, so each new object is stamped with the moment it was built.
     */
    private long createTime = System.currentTimeMillis();
    /**
     * Duration in ms.
     */
    private int duration;
    private int denoise;
    /**
     * 0 own recording, 1 imported.
     */
    private int type;
    private int isNew;

    /**
     * Player state: 0 stopped, 1 playing, 2 paused.
     */
    @Column(ignore = true)
    private int playStatus;
    /**
     * Playback position for the row's view. It is not stored, so it resets when the rows are
     * reloaded.
     */
    @Column(ignore = true)
    private int current;
    /**
     * Length the player reports for the row. Like current, it is not stored.
     */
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

    public long getCreateTime() {
        return createTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDenoise() {
        return denoise;
    }

    public void setDenoise(int denoise) {
        this.denoise = denoise;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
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
