package com.jalrerel.hqxlivestream;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import connection.ConnectionViewModel;
import livestream.FrameBuffer;
import standin.DeviceStandIn;
import testsupport.ConnectedApp;
import testsupport.DeviceHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric (not a test: plain `mvn test` doesn't run it). Run with
 * `mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`; -Dstart.device=none starts
 * it with no device. It starts the device stand-in, points the DeviceHost setting at it, makes Wi-Fi
 * available (DeviceHost), launches the launcher intent, waits until connected, runs a few seconds of looper time, prints what the main screen shows and
 * writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceHost.DeviceWifi.class, qualifiers = "w800dp-h480dp-land-mdpi") // a monitor held level
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FullscreenActivity activity;
        DeviceStandIn device = null;
        String host = "127.0.0.1:9"; // nothing answers there
        if ("none".equals(System.getProperty("start.device"))) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
            app.getSharedPreferences("HQXLivestream", 0).edit().putString("DeviceHost", host).commit();
            Robolectric.setupContentProvider(MyWorkManagerInitializer.class);
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            activity = Robolectric.buildActivity(FullscreenActivity.class, launcher).setup().get();
        } else { // the stand-in, the device setting, Wi-Fi; until connected with the live view showing frames
            ConnectedApp connected = new ConnectedApp().start();
            activity = connected.activity;
            device = connected.host.device;
            host = device.host();
            View view = activity.findViewById(R.id.glSurfaceView);
            connected.liveSurface(view.getWidth(), view.getHeight()).awaitFrames(() -> FrameBuffer.getInstance().getJpegBytes() != null);
        }
        ConnectionViewModel state = new ViewModelProvider(activity).get(ConnectionViewModel.class);
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }

        System.out.println("device: " + (device == null ? "none" : host + ", requests " + device.requests));
        System.out.println("connection state: " + state.connectionState.getValue()
                + " (0 splash, 3 connecting, 4 connected), screen " + state.connectionFragmentTag.getValue());
        System.out.println("left tray: " + buttons(activity.findViewById(R.id.left_quick_access_tray)));
        System.out.println("right tray: " + buttons(activity.findViewById(R.id.right_quick_access_tray)));
        byte[] jpeg = FrameBuffer.getInstance().getJpegBytes(); // the newest live frame
        Bitmap frame = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        System.out.println("live frame: " + (frame == null ? "none" : frame.getWidth() + "x" + frame.getHeight())
                + (device == null ? "" : ", MJPEG frames the stand-in sent: " + device.frameCount));

        View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.BLACK);
        View surface = activity.findViewById(R.id.glSurfaceView);
        if (frame != null) { // the live view's surface lies under the window: its frame, fitted, then the views
            int[] at = new int[2];
            surface.getLocationInWindow(at);
            float scale = Math.min(surface.getWidth() / (float) frame.getWidth(), surface.getHeight() / (float) frame.getHeight());
            int w = Math.round(frame.getWidth() * scale), h = Math.round(frame.getHeight() * scale);
            int left = at[0] + (surface.getWidth() - w) / 2, top = at[1] + (surface.getHeight() - h) / 2;
            canvas.drawBitmap(frame, null, new Rect(left, top, left + w, top + h), null);
            for (View v = surface; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                v.setBackground(null); // the window's backgrounds would hide the surface, as a real window's hole doesn't
            }
        }
        Bitmap window = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(window)); // the surface view leaves its place clear
        canvas.drawBitmap(window, 0, 0, null);
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        if (device != null) {
            device.stop();
        }
    }

    /** The visible views of a tray that take clicks, by their text or id name. */
    private static String buttons(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof ViewGroup) {
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = buttons(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) {
                    names.append(names.length() == 0 ? "" : ", ").append(child);
                }
            }
            return names.toString();
        }
        if (!view.isClickable()) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                : view.getResources().getResourceEntryName(view.getId());
    }
}
