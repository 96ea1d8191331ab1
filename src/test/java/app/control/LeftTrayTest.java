/*
 * Tests the trays of the connected app. The ConnectedApp rule supplies the activity and the
 * network host, and app.start launches the screen once a test has set its permissions or
 * preferences. The first test clicks the left tray's buttons by index: 0 for settings, 2 for the
 * job list, 3 for the device manager. It checks the activity started, the new capture job and the
 * added child fragment, and checks the gallery target through GalleryTest.galleryButton. The
 * second test turns on UI hiding, waits for both trays to vanish, then brings them back with a
 * touch.
 */
package app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.media.AppPreferences;
import app.media.CaptureJob;
import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.gallery.GalleryActivity;
import com.jalrerel.hqxlivestream.gallery.GalleryTest;
import com.jalrerel.hqxlivestream.settings.CollapsibleSettingsActivity;

import control.ControlViewModel;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import testsupport.ConnectedApp;
import testsupport.DeviceHost;

/** Job 9, left tray of the connected app: settings, gallery, new job, device manager; the trays hide after inactivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class LeftTrayTest {
    @Rule public final ConnectedApp app = new ConnectedApp();

    /**
     * Trays are tagged by side, for example "QuickAccessFragment_left" and
     * "QuickAccessFragment_right".
     */
    private Fragment tray(String side) {
        return app.activity.getSupportFragmentManager().findFragmentByTag("QuickAccessFragment_" + side);
    }

    @Test
    public void leftTrayOpensSettingsGalleryNewJobAndDeviceManager() throws Exception {
        // The media permissions are granted before app.start, so the screen starts with media
        // access already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        app.start();
        ViewGroup buttons = tray("left").getView().findViewById(R.id.quick_access_control_layout);

        buttons.getChildAt(0).performClick();
        // The click's work is posted; idling the main looper runs it before the started activity
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals(CollapsibleSettingsActivity.class.getName(),
                shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(GalleryActivity.class.getName(), GalleryTest.galleryButton(app.activity).getComponent().getClassName());

        // The current job is captured before the click, to show that the new-job button replaces
        // it.
        CaptureJob before = MyApplication.mediaManager.getCurrentJob();
        buttons.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        // The job list opens as a dialog fragment under the tag "JobListDialogF".
        DialogFragment jobs = (DialogFragment) app.activity.getSupportFragmentManager().findFragmentByTag("JobListDialogF");
        jobs.getDialog().findViewById(R.id.button_new_job).performClick();
        ShadowLooper.idleMainLooper();
        CaptureJob job = MyApplication.mediaManager.getCurrentJob();
        // The new job differs from the old one, its directory exists on disk, and the job manager
        // finds it under that directory's name.
        assertNotEquals(before, job);
        assertTrue(job.getDir().isDirectory());
        assertNotNull(MyApplication.jobManager.getJob(job.getDir().getName()));

        buttons.getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        // The device manager panel is added to the left tray's child fragment manager, not to the
        // activity's.
        assertNotNull(tray("left").getChildFragmentManager().findFragmentByTag("AssociatedDeviceFragmen"));
    }

    @Test
    public void traysHideAfterInactivityAndComeBackOnTouch() throws Exception {
        // Hiding is switched on in preferences before start, so it is in effect from launch.
        AppPreferences.setHideUI(RuntimeEnvironment.getApplication(), true);
        app.start();
        View left = tray("left").getView().findViewById(R.id.container);
        View right = tray("right").getView().findViewById(R.id.quick_access_button);
        ControlViewModel controls = new ViewModelProvider(app.activity).get(ControlViewModel.class);
        // each tray's 5 s timer runs on its own executor thread; the 400 ms fade on the main looper's clock
        assertTrue(app.host.await(() -> {
            // Each poll advances the main looper clock by 100 ms, which lets the fade finish while
            // the executors' timers run in real time.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Hidden means both trays are INVISIBLE and the fullscreen state is FALSE.
            return left.getVisibility() == View.INVISIBLE && right.getVisibility() == View.INVISIBLE
                    && Boolean.FALSE.equals(controls.getFullscreenState().getValue());
        }));

        // A single ACTION_DOWN at (120, 400) on the touch layout brings the trays back; no
        // ACTION_UP is sent.
        app.activity.findViewById(R.id.touch_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 400, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        // The fullscreen state returns to TRUE together with the visible trays.
        assertEquals(Boolean.TRUE, controls.getFullscreenState().getValue());
    }
}
