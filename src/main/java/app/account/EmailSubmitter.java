/*
 * Checks an email address, saves it as the beta email, then asks the sign-up client to register it
 * along with the stored token and the device's Android ID. A rejected address is not saved or
 * sent; the client's result is set to -1 instead. The context is held only weakly, and each step
 * reads it again.
 */
package app.account;

import android.content.Context;
import android.provider.Settings;

import java.lang.ref.WeakReference;

import app.media.AppPreferences;
import app.settings.SettingsViewModel;
import suru.SignUpViewModel;

public class EmailSubmitter {

    private WeakReference contextRef;
    private SettingsViewModel listener;
    private SignUpViewModel apiClient;

    public EmailSubmitter(Context context, SettingsViewModel listener, SignUpViewModel apiClient) {
        this.contextRef = new WeakReference(context);
        this.listener = listener;
        this.apiClient = apiClient;
    }

    public void submitEmail(String email) {
        // Input is rejected when it is null, blank after trimming, or has no '@'. For example,
        // "a@b" passes, while "  " and "ab" set -1 and return before anything is stored.
        if (email == null || email.trim().equals("") || !email.contains("@")) {
            apiClient.getResult().setValue(-1);
            return;
        }
        AppPreferences.setBetaEmail((Context) contextRef.get(), email);
        apiClient.signUp(email, AppPreferences.getToken((Context) contextRef.get()), getAndroidId((Context) contextRef.get()));
    }

    public static String getAndroidId(Context context) {
        // Reads the secure setting "android_id" through the context's content resolver.
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }
}
