package com.talralor.audiouapp.model.record;

/**
 * Recorder state changes; may be called off the main thread.
 */
public interface RecordStatusListener {

    void onStatus(Status status);
}
