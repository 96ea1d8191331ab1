/*
 * Starts the application and its launcher activity the way Android would, with the saved device
 * address pointing at a local port nothing listens on, and checks that the app stays on its
 * connecting screen. It sets an ANDROID_ID and saves the closed port as "DeviceHost". It resets
 * WorkManager and runs MyWorkManagerInitializer so that the unique "UpdateCheckWorker" work is
 * enqueued once. It then launches FullscreenActivity from the package's launch intent. After the
 * main looper idles, the test checks the tagged fragments, the tray, the connection state and the
 * layout visibilities, and finally that a recreated activity still gives the connecting fragment a
 * view.
 */
package com.jalrerel.hqxlivestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.jalrerel.hqxlivestream.connectionScreen.AnimationConnectionFragment;

import connection.ConnectionViewModel;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import androidx.lifecycle.ViewModelProvider;

/** Job 1 and 4: the app starts as Android starts it, with no device answering. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsToTheConnectingScreenWithNoDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // The host's part: a real device has an ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // No device answers: a port on 127.0.0.1 that nothing listens on.
        int port;
        // Port 0 lets the system pick a free port; closing the socket at the end of the try block
        // leaves that port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // commit() writes synchronously, so the address is in place before the activity's first
        // connection attempt.
        app.getSharedPreferences("HQXLivestream", 0).edit().putString("DeviceHost", "127.0.0.1:" + port).commit();

        // Robolectric creates no providers from the manifest: the host's part, as Android does.
        WorkManagerImpl.setDelegate(null); // a new process: WorkManager's instance is static
        // Runs the initializer as the manifest's provider would at process start; the query below
        // then counts the unique work it enqueued.
        Robolectric.setupContentProvider(MyWorkManagerInitializer.class);
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("UpdateCheckWorker").get();
        assertEquals(1, work.size());

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, post-create, resume and visible; the idle that follows
        // drains messages posted during start-up.
        ActivityController<FullscreenActivity> controller = Robolectric.buildActivity(FullscreenActivity.class, launcher).setup();
        ShadowLooper.idleMainLooper();
        FullscreenActivity activity = controller.get();

        FragmentManager fm = activity.getSupportFragmentManager();
        for (String tag : new String[] {"LivestreamFragment", "OSDFragment", "OSDDrawingFragment",
                "NonRecordableOSDFragment", "QuickAccessFragment_left", "QuickAccessFragment_right",
                AnimationConnectionFragment.TAG}) {
            assertNotNull(tag, fm.findFragmentByTag(tag));
        }
        assertTrue(((ViewGroup) activity.findViewById(R.id.left_quick_access_tray)).getChildCount() > 0);
        ConnectionViewModel state = new ViewModelProvider(activity).get(ConnectionViewModel.class);
        // The view model comes from the activity's own store, so it is the instance the activity
        // uses, and it holds state 3 when no device answers.
        assertEquals(3, (int) state.connectionState.getValue());
        assertEquals(View.VISIBLE, activity.connectionLayout.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.control_layout).getVisibility());

        // A rotation recreates the connecting screen without the view model newInstance gave it.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // The fragment is looked up again on the new activity's manager, because recreate()
        // replaces the activity instance.
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag(AnimationConnectionFragment.TAG).getView());
    }
}
