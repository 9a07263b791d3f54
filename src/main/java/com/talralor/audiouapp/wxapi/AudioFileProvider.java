/*
 * Subclasses FileProvider without adding or changing any behavior.
 */
package com.talralor.audiouapp.wxapi;

import android.support.v4.content.FileProvider;

public class AudioFileProvider extends FileProvider {
}
