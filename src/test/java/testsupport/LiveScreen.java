package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.work.WorkManager;

import com.jalrerel.hqxlivestream.FullscreenActivity;
import com.jalrerel.hqxlivestream.MyWorkManagerInitializer;
import com.jalrerel.hqxlivestream.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import standin.DeviceStandIn;

/**
 * The app started from its launcher intent against the device stand-in (set up first by the
 * caller), with its live view's surface created as the window system creates it. Test classes
 * register {@link DeviceHost.DeviceWifi}.
 */
public final class LiveScreen {
    public final DeviceHost host;
    public final FullscreenActivity activity;
    private final ActivityController<FullscreenActivity> controller;

    public LiveScreen(Consumer<DeviceStandIn> setup) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        host = new DeviceHost(app);
        setup.accept(host.device);
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException notYet) {
            // The process's first start; WorkManager lives on across the tests of one JVM.
            Robolectric.setupContentProvider(MyWorkManagerInitializer.class);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(FullscreenActivity.class, launcher).setup();
        activity = controller.get();
        // The live view's frame callbacks repost themselves: vsync comes only as the clock moves.
        ShadowChoreographer.setPaused(true);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.glSurfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 240);
    }

    /** Like DeviceHost.await, with the clock moving so that vsync frame callbacks run. */
    public boolean await(BooleanSupplier done) {
        return host.await(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    /** Ends the activity as Android does: the stream and the events, whose threads would outlive the test, stop. */
    public void stop() {
        controller.pause().stop().destroy();
        ShadowChoreographer.setPaused(false);
    }
}
