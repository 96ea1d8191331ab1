// Stand-in for Firebase Analytics KTX's ParametersBuilder (not served on Maven Central): collects
// event parameters into a Bundle. Only the members the app calls are here.
package com.google.firebase.analytics.ktx;

import android.os.Bundle;

public final class ParametersBuilder {

    private final Bundle bundle = new Bundle();

    public Bundle getBundle() {
        return bundle;
    }

    public void param(String key, String value) {
        bundle.putString(key, value);
    }

    public void param(String key, long value) {
        bundle.putLong(key, value);
    }
}
