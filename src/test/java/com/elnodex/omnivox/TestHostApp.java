/*
 * Installs the key-store provider when the test application is created, after the base Application
 * setup has run.
 */
package com.elnodex.omnivox;

import android.app.Application;

import app.keystore.AndroidKeyStoreProvider;

/**
 * Robolectric's host setup (robolectric.properties): registers the AndroidKeyStore stand-in that a
 * device provides.
 */
public class TestHostApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AndroidKeyStoreProvider.install();
    }
}
