package com.talralor.audiouapp;

import android.content.Context;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric's MediaPlayer plays only what is registered with it: tests register the files and
 * uris the app will play, under each form the app may hand to setDataSource.
 */
public final class TestMedia {

    private TestMedia() {
    }

    public static void register(String pathOrUri, int durationMs) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(pathOrUri), info);
        Context context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(pathOrUri)), info);
    }

    public static void registerSplash() {
        register("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/raw/splash", 1000);
    }
}
