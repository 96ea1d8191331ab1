package app.updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.media.AppPreferences;
import app.network.NetworkRouter;
import bluetooth.model.MonitorState;

import com.jalrerel.hqxlivestream.FullscreenActivity;
import com.jalrerel.hqxlivestream.MyWorkManagerInitializer;
import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;
import com.jalrerel.hqxlivestream.settings.CollapsibleSettingsActivity;

import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.UpdateServerStandIn;
import testsupport.DeviceHost;

import androidx.work.impl.WorkManagerImpl;

/** Job 20: from the main screen's settings, a newer release is listed, downloaded, uploaded to the unit, applied and the unit restarted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class FirmwareUpdateTest {

    /** The first view under view (itself included) that is what's sought. */
    public static View find(View view, Predicate<View> sought) {
        if (sought.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), sought);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The settings list's row view that is sought, scrolled into the list. */
    public static View settingsRow(View root, Predicate<View> sought) {
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) ((ViewGroup) root.findViewById(R.id.container)).getChildAt(0);
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            View row = find(list, sought);
            if (row != null) return row;
        }
        return null;
    }

    /** The update row, scrolled into the settings list. */
    static View updateRow(View root) {
        return settingsRow(root, view -> view.getId() == R.id.updateFile_layout);
    }

    private DeviceHost host;
    private final UpdateServerStandIn server = new UpdateServerStandIn();

    /** Ends the unit's live stream and the servers, and leaves WorkManager for the next test of this JVM. */
    @After
    public void stop() {
        host.device.stop();
        server.stop();
        WorkManagerImpl.setDelegate(null);
    }

    @Test
    public void newerReleaseIsListedDownloadedAppliedAndTheUnitRestarted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a fresh process: WorkManager not yet initialized by an earlier test of this JVM
        WorkManagerImpl.setDelegate(null);
        Robolectric.setupContentProvider(MyWorkManagerInitializer.class);
        host = new DeviceHost(app);
        host.internet(server.start());
        app.getSharedPreferences("HQXLivestream", 0).edit().putString("UpdateUrl", server.base() + "/v2/update").commit();
        // no background download: Robolectric's DownloadManager never finishes one, and its progress poll would flood the main looper (ReleaseDownloadTest plays DownloadManager's part)
        AppPreferences.setAutoDownload(app, 2);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        assertTrue(host.await(() -> ((NetworkRouter.NetworkHolder) NetworkRouter.getAppHolder().getValue()).getNetwork() == host.cellular));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        FullscreenActivity main = Robolectric.buildActivity(FullscreenActivity.class, launcher).setup().get();
        assertTrue(host.await(() -> AuthCommand.isAuthenticated() && MonitorState.Companion.isVersionTwo()));
        main.onReset();
        CollapsibleSettingsActivity settings = Robolectric.buildActivity(CollapsibleSettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View root = settings.getWindow().getDecorView();
        assertTrue(host.await(() -> updateRow(root) != null));
        assertEquals(settings.getString(R.string.download_available), ((TextView) updateRow(root).findViewById(R.id.version_textView)).getText().toString());
        updateRow(root).performClick();
        // downloaded, then installed to the unit by UpdateCommand's chunked PUTs
        assertTrue(host.await(() -> "update-applied".equals(host.device.updateStatus)));
        assertArrayEquals(UpdateServerStandIn.RELEASE_BYTES, host.device.firmwareBytes.toByteArray());
        assertTrue(host.device.requests.contains("PUT /cmd/14/v7"));
        // the unit's "state" 3 event turns the row into the restart offer; confirmed, RebootCommand asks the unit to restart
        assertTrue(host.await(() -> settings.getString(R.string.new_software_installed).equals(
                ((TextView) updateRow(root).findViewById(R.id.version_textView)).getText().toString())));
        updateRow(root).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.await(() -> host.device.rebooted));
    }
}
