/*
 * One adjustable sound parameter. Name, min and max are fixed at construction, and progress is the
 * only value that can change.
 */
package com.talralor.audiouapp.model.entity;

/**
 * One adjustable sound parameter with its range.
 */
public class SoundParamsEntity {

    private String name;
    private int min;
    private int max;
    private int progress;

    public SoundParamsEntity(String name, int min, int max, int progress) {
        this.name = name;
        this.min = min;
        this.max = max;
        this.progress = progress;
    }

    public String getName() {
        return name;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Stored exactly as given, with no clamping to the range from min to max.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }
}
