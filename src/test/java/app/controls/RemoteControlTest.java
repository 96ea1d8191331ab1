package app.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import app.databinding.ControlPanelBinding;

import bluetooth.model.MonitorState;

import com.jalrerel.hqxlivestream.FullscreenActivity;
import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;
import com.jalrerel.hqxlivestream.remoteControl.ReelControlActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.DeviceStandIn;
import testsupport.ConnectedApp;
import testsupport.DeviceHost;

/** Job 23: the remote control screen of a unit older than version two, opened from the right tray. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class RemoteControlTest {
    @Rule
    public final ConnectedApp app = new ConnectedApp();

    @Test
    public void keysSondeAndNote() throws Exception {
        app.start(d -> d.firmware = "1.3.0");
        DeviceHost host = app.host;
        DeviceStandIn device = host.device;
        FullscreenActivity main = app.activity;
        ViewGroup tray = main.getSupportFragmentManager().findFragmentByTag("QuickAccessFragment_right").getView().findViewById(R.id.quick_access_control_layout);
        // Overlay text, remote, flip.
        assertTrue(host.await(() -> AuthCommand.isAuthenticated() && MonitorState.Companion.getVersionNumbers()[0] == 1 && tray.getChildCount() == 3));
        tray.getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ReelControlActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ReelControlActivity> controller = Robolectric.buildActivity(ReelControlActivity.class, intent).setup();
        ReelControlActivity remote = controller.get();
        ControlPanelBinding panel = DataBindingUtil.getBinding(remote.getSupportFragmentManager().findFragmentByTag(ReelControlsFragment.TAG).getView());

        // The fields keep the portrait binding's names; the landscape binding's calls say what each view is.
        panel.upButton.performClick();
        panel.backButton.performClick();
        device.sondeOn = true;
        assertTrue(host.await(() -> device.keys.contains("down") && device.keys.contains("select")
                && panel.screenshotButton.getDrawable() != null
                && shadowOf(panel.screenshotButton.getDrawable()).getCreatedFromResId() == R.drawable.sonde_on));

        assertEquals(View.VISIBLE, panel.dropLayout.getVisibility());
        panel.zoomOutButton.performClick();
        assertEquals(remote.getString(R.string.empty_note), ShadowToast.getTextOfLatestToast());
        panel.editText.setText("pipe 3");
        assertTrue(host.await(() -> "pipe 3".equals(device.userText)));
        controller.pause().stop().destroy(); // ends the sonde poll
        // The unit goes away: nothing of this test stays in flight or answers a later one.
        AuthCommand.handler.handleMessage(AuthCommand.handler.obtainMessage(0));
        host.await(() -> !AuthCommand.isAuthenticated());
        device.stop();
    }
}
