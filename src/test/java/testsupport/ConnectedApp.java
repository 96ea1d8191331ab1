package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.work.impl.WorkManagerImpl;

import com.jalrerel.hqxlivestream.FullscreenActivity;
import com.jalrerel.hqxlivestream.MyWorkManagerInitializer;
import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;

import connection.ConnectionViewModel;

import java.io.IOException;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app started as Android starts it (providers, launcher intent) and connected to the device stand-in.
 * Use: {@code @Rule public final ConnectedApp app = new ConnectedApp();} in a class with {@code @Config(shadows =
 * DeviceHost.DeviceWifi.class)}; {@code app.start()} in the test; then app.activity, app.state, app.host.device, app.host.await(..).
 */
public final class ConnectedApp extends ExternalResource {
    public DeviceHost host;
    public FullscreenActivity activity;
    public ConnectionViewModel state;
    private ActivityController<FullscreenActivity> controller;

    /** Starts the app and waits until it shows its connected main screen (state 4, authenticated); fails after 30 s. */
    public ConnectedApp start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        host = new DeviceHost(app);
        WorkManagerImpl.setDelegate(null); // a new process: WorkManager's instance is static
        Robolectric.setupContentProvider(MyWorkManagerInitializer.class);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(FullscreenActivity.class, launcher).setup();
        activity = controller.get();
        state = new ViewModelProvider(activity).get(ConnectionViewModel.class);
        if (!host.await(() -> AuthCommand.isAuthenticated() && Integer.valueOf(4).equals(state.connectionState.getValue()))) {
            throw new AssertionError("not connected: state " + state.connectionState.getValue()
                    + ", authenticated " + AuthCommand.isAuthenticated() + ", requests " + host.device.requests);
        }
        return this;
    }

    /** The app ends as its process would: the activity closes and the static handshake state is dropped. */
    @Override
    protected void after() {
        if (controller != null) {
            controller.pause().stop().destroy();
            AuthCommand.handler.handleMessage(AuthCommand.handler.obtainMessage(0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
