package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for Firebase Analytics, which no package registry here serves: it has only the member
 * the app calls and sends nothing anywhere.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics _instance;

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored in this stub; Firebase's getInstance uses it to set up its instance.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (_instance == null) _instance = new FirebaseAnalytics();
        return _instance;
    }
}
