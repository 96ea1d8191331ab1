package app.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;

import app.databinding.ControlPanelBinding;
import app.databinding.ControlPanelBindingLandImpl;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import standin.DeviceStandIn;
import testsupport.ConnectedApp;
import testsupport.DeviceHost;

/** Job 23: the remote control screen of a unit older than version two, opened from the right tray. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class RemoteControlTest {
    @Rule
    public final ConnectedApp app = new ConnectedApp();

    /** Starts the app on a unit at firmware 1.4.0 and opens the remote from the right tray. */
    public static ActivityController<ReelControlActivity> openRemote(ConnectedApp app) throws Exception {
        app.start(d -> d.firmware = "1.4.0");
        FullscreenActivity main = app.activity;
        ViewGroup tray = main.getSupportFragmentManager().findFragmentByTag("QuickAccessFragment_right").getView().findViewById(R.id.quick_access_control_layout);
        // Overlay text, remote, flip.
        assertTrue(app.host.await(() -> AuthCommand.isAuthenticated() && MonitorState.Companion.getVersionNumbers()[0] == 1 && tray.getChildCount() == 3));
        tray.getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ReelControlActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ReelControlActivity.class, intent).setup();
    }

    @Test
    public void keysSondeAndNote() throws Exception {
        ActivityController<ReelControlActivity> controller = openRemote(app);
        DeviceHost host = app.host;
        DeviceStandIn device = host.device;
        ReelControlActivity remote = controller.get();
        ControlPanelBinding panel = DataBindingUtil.getBinding(remote.getSupportFragmentManager().findFragmentByTag(ReelControlsFragment.TAG).getView());

        // The flip icon flips the display, then unflips it.
        ImageView flip = remote.findViewById(R.id.flip_imageView);
        flip.performClick();
        assertTrue(host.await(() -> Integer.valueOf(180).equals(device.rotationOverrideAngle)));
        flip.performClick();
        assertTrue(host.await(() -> device.rotationOverrideAngle == null));
        pressEachKey(remote, panel, device, host);
        device.sondeOn = true;
        assertTrue(host.await(() -> panel.screenshotButton.getDrawable() != null
                && shadowOf(panel.screenshotButton.getDrawable()).getCreatedFromResId() == R.drawable.sonde_on));

        assertEquals(View.VISIBLE, panel.dropLayout.getVisibility());
        panel.zoomOutButton.performClick();
        assertEquals(remote.getString(R.string.empty_note), ShadowToast.getTextOfLatestToast());
        panel.editText.setText("pipe 3");
        assertTrue(host.await(() -> "pipe 3".equals(device.userText)));
        // The landscape layout's keys show and send their words too.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        ReelControlActivity land = controller.get();
        ControlPanelBinding landPanel = DataBindingUtil.getBinding(land.getSupportFragmentManager().findFragmentByTag(ReelControlsFragment.TAG).getView());
        assertTrue(landPanel instanceof ControlPanelBindingLandImpl);
        pressEachKey(land, landPanel, device, host);
        controller.pause().stop().destroy(); // ends the sonde poll
        // The unit goes away: nothing of this test stays in flight or answers a later one.
        AuthCommand.handler.handleMessage(AuthCommand.handler.obtainMessage(0));
        host.await(() -> !AuthCommand.isAuthenticated());
        device.stop();
    }

    /** Presses each key in the panel's rows: it shows its word and sends the key the word names. */
    private static void pressEachKey(ReelControlActivity remote, ControlPanelBinding panel, DeviceStandIn device, DeviceHost host) {
        // note and send work the unit's note menu (an empty note sends nothing); phototalk sends from
        // firmware 2.1.0 on, where the rows hide; rotate flips the display, as flip does.
        Map<String, List<String>> sends = Map.of("note", List.of("down", "right", "select", "right", "select"),
                "send", panel.editText.length() == 0 ? List.of() : List.of("down", "select"), "phototalk", List.of(), "rotate", List.of());
        for (int r = 0; r < panel.mainLayout.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) panel.mainLayout.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                ImageView key = (ImageView) row.getChildAt(i);
                String word = key.getContentDescription().toString();
                // menu shows the binding's icon, sonde the sonde poll's.
                if (!word.equals("menu") && !word.equals("sonde")) {
                    assertEquals("key_" + word, remote.getResources().getResourceEntryName(shadowOf(key.getDrawable()).getCreatedFromResId()));
                }
                if (word.equals("flip")) {
                    continue;
                }
                int before = device.keys.size();
                Integer angle = device.rotationOverrideAngle;
                key.performClick();
                assertTrue(word, host.await(() -> {
                    // A copy: a sublist of the stand-in's own list throws when the device thread adds to it.
                    List<String> keys = List.copyOf(device.keys);
                    return keys.subList(before, keys.size()).equals(sends.getOrDefault(word, List.of(word)))
                            && (!word.equals("rotate") || !Objects.equals(angle, device.rotationOverrideAngle));
                }));
            }
        }
    }
}
