package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.lifecycle.ViewModelProvider;
import androidx.work.impl.WorkManagerImpl;

import app.media.MediaManager;

import com.jalrerel.hqxlivestream.DialogUtils;
import com.jalrerel.hqxlivestream.FullscreenActivity;
import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.MyWorkManagerInitializer;
import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;
import com.jalrerel.hqxlivestream.customView.osd.OsdEditableTextView;

import connection.ConnectionViewModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import standin.DeviceStandIn;

/**
 * The app started as Android starts it (providers, launcher intent) and connected to the device stand-in.
 * Use: {@code @Rule public final ConnectedApp app = new ConnectedApp();} in a class with {@code @Config(shadows =
 * DeviceHost.DeviceWifi.class)}; {@code app.start()} (or {@code app.start(device -> ..)} to set the stand-in up first) in
 * the test; then app.activity (app.controller to pause and resume it), app.state, app.host.device, app.host.await(..); app.liveSurface() and app.awaitFrames(..) for the live view.
 */
public final class ConnectedApp extends ExternalResource {
    public DeviceHost host;
    public FullscreenActivity activity;
    public ConnectionViewModel state;
    public ActivityController<FullscreenActivity> controller;

    /** Starts the app and waits until it shows its connected main screen (state 4, authenticated); fails after 30 s. */
    public ConnectedApp start() throws IOException {
        return start(device -> { });
    }

    /** As start(), with the device stand-in set up by setup before the app starts. */
    public ConnectedApp start(Consumer<DeviceStandIn> setup) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        host = new DeviceHost(app);
        setup.accept(host.device);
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

    /** Creates the live view's surface as the window system does; its frame callbacks repost themselves, so vsync then comes only as the clock moves (awaitFrames). */
    public ConnectedApp liveSurface() {
        return liveSurface(320, 240);
    }

    /** As liveSurface(), at the given size. */
    public ConnectedApp liveSurface(int width, int height) {
        ShadowChoreographer.setPaused(true);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.glSurfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
        return this;
    }

    /** Like host.await, with the clock moving so that vsync frame callbacks run. */
    public boolean awaitFrames(BooleanSupplier done) {
        return host.await(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    /**
     * The app ends as its process would: the activity closes, its event stream with the device (whose
     * reading thread would hold back the next start's) and the static handshake, overlay and current job state go.
     */
    @Override
    protected void after() {
        if (controller != null) {
            controller.pause().stop().destroy();
            AuthCommand.handler.handleMessage(AuthCommand.handler.obtainMessage(0));
            shadowOf(Looper.getMainLooper()).idle();
            ShadowChoreographer.setPaused(false);
            host.device.stop();
            OsdEditableTextView.instance = null;
            MyApplication.mediaManager = new MediaManager(); // the current job
            DialogUtils.connected = false;
        }
    }
}
