/*
 * Drives the right tray of a connected version-two unit through the ConnectedApp rule and checks
 * that each button changes both DeviceStandIn and what the app holds for it. The single test
 * starts the app, then waits until the unit is authenticated and the tray has its four buttons. It
 * opens the tray with a touch on its handle and works the buttons in order: overlay text, counter
 * mode, sonde, flip. It then closes the tray, drops the handshake state and stops the device
 * object, in that order.
 */
package app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import com.jalrerel.hqxlivestream.FullscreenActivity;
import com.jalrerel.hqxlivestream.OsdFragment;
import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;

import connection.ConnectionViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.DeviceStandIn;
import testsupport.ConnectedApp;
import testsupport.DeviceHost;

/** Job 9, right tray of a version-two unit: text overlay, zero/count mode, sonde and flip change the device, and the app shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class RightTrayTest {
    @Rule
    public final ConnectedApp app = new ConnectedApp();


    /**
     * Dispatches a down and then an up at point (5,5) inside the view, so a touch listener on the
     * view sees a whole press; performClick alone would not pass through an OnTouchListener.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void trayButtonsChangeTheDevice() throws Exception {
        app.start();
        DeviceHost host = app.host;
        DeviceStandIn device = host.device;
        FullscreenActivity activity = app.activity;
        View tray = activity.getSupportFragmentManager().findFragmentByTag("QuickAccessFragment_right").getView();
        ViewGroup buttons = tray.findViewById(R.id.quick_access_control_layout);
        // Overlay text, zero, sonde, flip.
        assertTrue(host.await(() -> AuthCommand.isAuthenticated() && buttons.getChildCount() == 4));
        View handle = tray.findViewById(R.id.quick_access_button);
        // The handle toggles the tray: this first tap opens it, and the second tap near the end
        // closes it again.
        tap(handle);

        // The overlay text button only opens a dialog, so the test checks just that some dialog
        // was shown.
        buttons.getChildAt(0).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());

        // Asking the activity's ViewModelProvider returns the same OsdViewModel instance the
        // activity's fragments get, so its counter mode is what the screen shows.
        OsdFragment.OsdViewModel osd = new ViewModelProvider(activity).get(OsdFragment.OsdViewModel.class);
        buttons.getChildAt(1).performClick();
        // A short click must put the device in relative mode and the OSD view model in mode 1;
        // await polls until both agree.
        assertTrue(host.await(() -> device.counterMode.equals("relative") && osd.getCounterMode() == 1));
        // Seeding the counter with 7 makes the long click's reset visible: the value must fall to
        // 0 while the mode stays relative.
        device.counterValue = 7;
        buttons.getChildAt(1).performLongClick();
        assertTrue(host.await(() -> device.counterValue == 0 && device.counterMode.equals("relative")));

        // The open panel polls the sonde: the icon follows the device.
        ImageView sonde = (ImageView) buttons.getChildAt(2);
        sonde.performClick();
        // The wait covers both the device flag and the icon's drawable resource, because the icon
        // follows the sonde poll rather than the click itself.
        assertTrue(host.await(() -> device.sondeOn && shadowOf(sonde.getDrawable()).getCreatedFromResId() == R.drawable.sondegreen));

        ConnectionViewModel state = new ViewModelProvider(activity).get(ConnectionViewModel.class);
        // Flip must set 180 degrees both on the device and in
        // ConnectionViewModel.rotationOverrideAngle.
        buttons.getChildAt(3).performClick();
        assertTrue(host.await(() -> Integer.valueOf(180).equals(device.rotationOverrideAngle)
                && Integer.valueOf(180).equals(state.rotationOverrideAngle.getValue())));
        tap(handle); // closing the panel stops the sonde poll
        // The unit goes away: nothing of this test stays in flight or answers a later one.
        AuthCommand.handler.handleMessage(AuthCommand.handler.obtainMessage(0));
        // handleMessage runs on the test thread at once; this wait only lets isAuthenticated turn
        // false, and its result is not asserted.
        host.await(() -> !AuthCommand.isAuthenticated());
        device.stop();
    }
}
