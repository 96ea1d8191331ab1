/*
 * Returns the default FirebaseApp for the Firebase receiver, with Kotlin runtime null checks on
 * both the receiver and the getInstance result.
 */
package app.firebase;

import com.google.firebase.FirebaseApp;
import com.google.firebase.ktx.Firebase;

import kotlin.jvm.internal.Intrinsics;

abstract public class FirebaseAppKt {
    public static final FirebaseApp getFirebaseApp(Firebase $this$app) {
        Intrinsics.checkNotNullParameter($this$app, "$this$app");
        FirebaseApp app = FirebaseApp.getInstance();
        Intrinsics.checkNotNullExpressionValue(app, "FirebaseApp.getInstance()");
        return app;
    }
}
