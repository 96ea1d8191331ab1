package com.jalrerel.hqxlivestream;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.EditText;
import androidx.test.core.app.ApplicationProvider;
import app.media.CaptureJob;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    static FullscreenActivity start() {
        Settings.Secure.putString(ApplicationProvider.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        return Robolectric.buildActivity(FullscreenActivity.class).setup().get();
    }

    /** Create a job, pick it from the job list, edit its info: Jobs rows in jobBase.db. */
    @Test
    public void createPickAndEditJob() throws InterruptedException {
        FullscreenActivity activity = start();
        DialogUtils.dialog = null;
        DialogUtils.showJobCreateDialog(activity, null);
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.customer_editText)).setText("Acme");
        // the job folder is named from the wall clock, its Jobs row from Robolectric's clock:
        // set at the start of a wall-clock second, both name the same second
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        CaptureJob job = MyApplication.mediaManager.getCurrentJob();
        assertTrue(job.getDir().isDirectory());
        assertEquals("Acme", MyApplication.jobManager.getJob(job.getDir().getName()).getCustomer());

        JobListDialogFragment list = JobListDialogFragment.newInstance(true);
        list.show(activity.getSupportFragmentManager(), "JobListDialogF");
        ShadowLooper.idleMainLooper();
        list.onItemClick(null, 0);
        assertEquals(job, MyApplication.mediaManager.getCurrentJob());

        DialogUtils.showJobInfoDialog(job, MyApplication.jobManager.getJob(job.getDir().getName()), activity, null);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Acme", ((EditText) info.findViewById(R.id.customer_editText)).getText().toString());
        ((EditText) info.findViewById(R.id.city_editText)).setText("Springfield");
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Springfield", MyApplication.jobManager.getJob(job.getDir().getName()).getCity());

        // closed with back, the info dialog leaves the way free for the next dialog
        DialogUtils.showJobInfoDialog(job, MyApplication.jobManager.getJob(job.getDir().getName()), activity, null);
        AlertDialog closed = (AlertDialog) ShadowDialog.getLatestDialog();
        closed.cancel();
        ShadowLooper.idleMainLooper();
        DialogUtils.showJobCreateDialog(activity, null);
        assertNotSame(closed, ShadowDialog.getLatestDialog());
    }
}
