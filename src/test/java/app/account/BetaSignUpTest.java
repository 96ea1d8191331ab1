/*
 * Drives the beta sign-up end to end under Robolectric. openSettingsWith prepares WorkManager, a
 * network host routed to a local server and the stored preferences. It then launches the main
 * screen and follows it into the settings screen. Each test reads the sign-up view model's result
 * and checks the stored token or the bodies the server received. The WorkManager delegate is
 * cleared before setup and after each test, so every test initializes it afresh.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.media.AppPreferences;
import app.network.NetworkRouter;
import suru.SignUpViewModel;

import com.jalrerel.hqxlivestream.FullscreenActivity;
import com.jalrerel.hqxlivestream.MyWorkManagerInitializer;
import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.settings.CollapsibleSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.UpdateServerStandIn;
import testsupport.DeviceHost;

import androidx.work.impl.WorkManagerImpl;

/** Job 22: the settings screen, opened from the main screen, signs the stored beta address up; an address without '@' is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class BetaSignUpTest {
    private final UpdateServerStandIn server = new UpdateServerStandIn();
    private DeviceHost host;
    private SignUpViewModel signUp;

    private void openSettingsWith(String email) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a fresh process: WorkManager not yet initialized by an earlier test of this JVM
        WorkManagerImpl.setDelegate(null);
        // Runs the app's WorkManager initializer as a content provider, as a process start would.
        Robolectric.setupContentProvider(MyWorkManagerInitializer.class);
        host = new DeviceHost(app);
        // The host's internet goes through the server started here, and its base URL also forms
        // the sign-up address below.
        host.internet(server.start());
        // commit writes synchronously, so the address and URL are stored before any screen reads
        // them.
        app.getSharedPreferences("HQXLivestream", 0).edit().putString("SignUpUrl", server.base() + "/v2/signup")
                .putString("BetaEmail", email).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Waits until the app's network router reports the host's cellular network before any
        // screen is launched.
        assertTrue(host.await(() -> ((NetworkRouter.NetworkHolder) NetworkRouter.getAppHolder().getValue()).getNetwork() == host.cellular));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        FullscreenActivity main = Robolectric.buildActivity(FullscreenActivity.class, launcher).setup().get();
        // onReset has to start the settings screen. Its intent is taken from the shadow and built
        // as a second activity.
        main.onReset();
        CollapsibleSettingsActivity settings = Robolectric.buildActivity(CollapsibleSettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Fragment fragment = settings.getSupportFragmentManager().findFragmentById(R.id.container);
        // With the fragment as owner, the provider returns the view model already held in the
        // fragment's store, so its result is the one from the sign-up the screen ran.
        signUp = new ViewModelProvider(fragment).get(SignUpViewModel.class);
    }

    @After
    public void leaveWorkManagerForTheNextTest() {
        // Without this reset, the next test's openSettingsWith would find WorkManager already
        // initialized.
        WorkManagerImpl.setDelegate(null);
    }

    @Test
    public void storedAddressIsSignedUpAndTheTokenKept() throws Exception {
        openSettingsWith("tester@example.com");
        // A result of 2 marks a finished sign-up. The stored token must then equal this exact
        // value, which contains the address.
        assertTrue(host.await(() -> Integer.valueOf(2).equals(signUp.getResult().getValue())));
        assertEquals("beta-a1b2c3d4e5f60718-tester@example.com", AppPreferences.getToken(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aStoredTokenIsSentWithTheAddress() throws Exception {
        // The earlier token is stored before the screens start, so it is already present when the
        // sign-up runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("HQXLivestream", 0).edit()
                .putString("Key_Token", "beta-earlier").commit();
        openSettingsWith("tester@example.com");
        assertTrue(host.await(() -> Integer.valueOf(2).equals(signUp.getResult().getValue())));
        assertTrue(server.posts.stream().anyMatch(p -> p.contains("beta-earlier")));
    }

    @Test
    public void addressWithoutAtIsRefusedAndNotSent() throws Exception {
        openSettingsWith("tester.example.com");
        // -1 is asserted without waiting: the address is refused before any request is made.
        assertEquals(Integer.valueOf(-1), signUp.getResult().getValue());
        // The condition never holds, which gives any request the app might still send time to
        // reach the server. Only then is the check made that no body mentions "email".
        host.await(() -> false);
        assertTrue(server.posts.stream().noneMatch(p -> p.contains("email")));
    }
}
