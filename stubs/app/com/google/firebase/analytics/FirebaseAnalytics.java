// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics is not served on Maven
// Central): logEvent writes each event with its parameters to logcat under the tag "FirebaseAnalytics"
// instead of sending it. Only the members the app calls are here.
package com.google.firebase.analytics;

import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder(name);
        if (params != null) {
            for (String key : params.keySet()) {
                line.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i("FirebaseAnalytics", line.toString());
    }
}
