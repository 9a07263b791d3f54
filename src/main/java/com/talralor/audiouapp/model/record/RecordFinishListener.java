package com.talralor.audiouapp.model.record;

/**
 * Results of a finished recording.
 */
public interface RecordFinishListener {

    void onRecordFileSuccess(String filePath);

    /**
     * @param wavPath the processed WAV file
     * @param mp3Path the MP3 written while recording
     * @param mode    the denoise mode the recording used
     */
    void onDenoiseFileSuccess(String wavPath, String mp3Path, int mode);
}
