package com.talralor.audiouapp;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.util.ReflectionHelpers;

/**
 * The application Robolectric starts for each test (it takes TestApp for App by name): the app's
 * own, with Butterknife's static click gate opened again. A test that ends right after a click
 * leaves it shut, since Robolectric drops the posted task that reopens it, and later tests' clicks
 * would then be ignored.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        super.onCreate();
    }
}
