// Stand-in for com.google.firebase.FirebaseApp (getInstance, getOptions), written for this project.
// The storage bucket name can be set with the system property "firebase.standin.bucket".
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp instance;
    private final FirebaseOptions options =
            new FirebaseOptions(System.getProperty("firebase.standin.bucket", "standin-app.appspot.com"));

    private FirebaseApp() {}

    /**
     * Creates the app on first call; Firebase throws IllegalStateException before initializeApp.
     */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) instance = new FirebaseApp();
        return instance;
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    /** The running Application (via ActivityThread), or null outside Android/Robolectric. */
    public Context getApplicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Throwable t) {
            return null;
        }
    }
}
