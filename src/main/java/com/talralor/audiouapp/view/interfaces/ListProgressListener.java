/*
 * Two seek callbacks: a start signal and a progress value.
 */
package com.talralor.audiouapp.view.interfaces;

public interface ListProgressListener {

    void onSeek(int progress);

    void onSeekStart();
}
