// Stand-in for Firebase Analytics KTX's `Firebase.analytics` (not served on Maven Central): hands
// out one shared logging FirebaseAnalytics stand-in.
package com.google.firebase.analytics.ktx;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.ktx.Firebase;

public final class AnalyticsKt {

    private static final FirebaseAnalytics analytics = new FirebaseAnalytics();

    private AnalyticsKt() {
    }

    public static FirebaseAnalytics getAnalytics(Firebase firebase) {
        return analytics;
    }
}
