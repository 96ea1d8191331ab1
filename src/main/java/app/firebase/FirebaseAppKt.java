package app.firebase;

import app.firebase.FirebaseApp;

import t8.Checks;

abstract public class FirebaseAppKt {
    public static final FirebaseApp getFirebaseApp(Firebase $this$app) {
        // Throws if the receiver is null. Otherwise the receiver is not used.
        Checks.requireParameterNotNull($this$app, "$this$app");
        FirebaseApp app = FirebaseApp.getInstance();
        Checks.checkExpressionNotNull(app, "FirebaseApp.getInstance()");
        return app;
    }
}
