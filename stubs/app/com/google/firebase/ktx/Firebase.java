// Stand-in for Firebase KTX's `Firebase` object (com.google.firebase:firebase-common-ktx is not
// served on Maven Central): the receiver of `Firebase.analytics`, nothing more.
package com.google.firebase.ktx;

public final class Firebase {

    public static final Firebase INSTANCE = new Firebase();

    private Firebase() {
    }
}
