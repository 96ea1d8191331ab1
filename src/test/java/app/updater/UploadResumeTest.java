/*
 * Checks that a firmware upload to a unit that already holds the first 1,000,000 bytes and reports
 * the upload paused sends only the remaining byte ranges, and that the unit ends with the whole
 * file. The release is written to the app's cache directory and the unit's state is seeded.
 * UpdateCommand is then sent through AuthCommand with the file path and version in a Bundle. The
 * test waits for the unit to report "update-applied" and for CcuUpdater.enabled to go back to
 * false.
 */
package app.updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;
import com.jalrerel.hqxlivestream.ReelCommand.BaseCommand;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.ConnectedApp;
import testsupport.DeviceHost;
import com.android.volley.Request;

/** FileUploader's rule: an upload the unit paused resumes after its currentChunk, in chunks of 1,000,000 bytes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class UploadResumeTest {
    @Rule
    public final ConnectedApp app = new ConnectedApp();

    @Test
    public void pausedUploadResumesAtTheNextChunk() throws Exception {
        app.start();
        // 2,500,000 bytes gives two full 1,000,000-byte chunks and a final chunk of 500,000 bytes;
        // the fixed seed keeps the bytes the same on every run.
        byte[] release = new byte[2500000];
        new Random(7).nextBytes(release);
        File file = new File(app.activity.getCacheDir(), "fw.bin");
        Files.write(file.toPath(), release);
        // the unit holds the first chunk, "0-999999", and reports the upload paused
        app.host.device.firmwareBytes.write(release, 0, 1000000);
        app.host.device.updateFileName = file.getName();
        app.host.device.updateStatus = "paused";
        Bundle update = new Bundle();
        update.putString("KeyFile", file.getAbsolutePath());
        update.putString("version", "2.5.0");
        // Set before the command so that the second wait below can see it cleared.
        CcuUpdater.enabled = true;
        new AuthCommand(app.activity).sendCommand("UpdateCommand", Request.Method.GET, BaseCommand.wrapBundle(update));
        assertTrue(app.host.await(() -> "update-applied".equals(app.host.device.updateStatus)));
        // the last chunk reports 100%, which ends the update
        assertTrue(app.host.await(() -> !CcuUpdater.enabled));
        // With 1,000,000 bytes already held, the first range sent starts at 1000000; the last
        // range stops at 2499999, the file's final byte, and is 500,000 bytes long.
        assertEquals(Arrays.asList("bytes 1000000-1999999/2500000", "bytes 2000000-2499999/2500000"), app.host.device.uploadRanges);
        assertArrayEquals(release, app.host.device.firmwareBytes.toByteArray());
    }
}
