package app.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import app.databinding.ControlPanelBinding;

import com.jalrerel.hqxlivestream.remoteControl.ReelControlActivity;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import testsupport.ConnectedApp;
import testsupport.DeviceHost;

/**
 * Job 23 on a phone in portrait: the note panel lies below the keys, so a touch on a key of the bottom row
 * reaches the key, not the note field. A class of its own: the remote's view model comes from AndroidX's
 * static factory, which keeps the Application of the first test in its JVM, and a second remote in one
 * JVM would send through the first test's device address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class RemoteTouchTest {
    @Rule
    public final ConnectedApp app = new ConnectedApp();

    @Test
    public void touchOnBottomRowKeyBesideNote() throws Exception {
        ActivityController<ReelControlActivity> controller = RemoteControlTest.openRemote(app);
        ReelControlActivity remote = controller.get();
        ControlPanelBinding panel = DataBindingUtil.getBinding(remote.getSupportFragmentManager().findFragmentByTag(ReelControlsFragment.TAG).getView());
        assertEquals(View.VISIBLE, panel.dropLayout.getVisibility());
        ArrayList<View> found = new ArrayList<>();
        remote.getWindow().getDecorView().findViewsWithText(found, "up", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View up = found.get(0);
        int[] at = new int[2];
        up.getLocationInWindow(at);
        float x = at[0] + up.getWidth() / 2f, y = at[1] + up.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        remote.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        remote.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(app.host.await(() -> app.host.device.keys.contains("up")));
        controller.pause().stop().destroy(); // ends the sonde poll
    }
}
