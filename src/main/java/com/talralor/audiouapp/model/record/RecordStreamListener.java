package com.talralor.audiouapp.model.record;

/**
 * Encoded audio as it is produced while recording.
 */
public interface RecordStreamListener {

    void recordOfByte(byte[] data, int begin, int end);
}
