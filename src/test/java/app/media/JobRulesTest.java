/*
 * Exercises job storage. JobStore picks the latest job folder, and CaptureJob and MediaItem count
 * and name the files inside a job. JobManager and MediaManager write and read rows whose values
 * contain quotes. The file tests build folder trees under a TemporaryFolder, so each starts from
 * an empty root that is removed afterwards. The database test works through the Robolectric
 * application's context.
 */
package app.media;

import static org.junit.Assert.*;

import android.content.Context;
import androidx.test.core.app.ApplicationProvider;
import app.model.JobInfo;
import app.model.MediaEntry;
import app.storage.JobManager;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JobRulesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Context context = ApplicationProvider.getApplicationContext();

    /** The newest job folder wins; plain files are not jobs, so with no folder there is no latest job. */
    @Test
    public void latestJobIsNewestFolder() throws Exception {
        tmp.newFile("notes.txt");
        // With only a plain file in the root, getLatestJob returns null.
        assertNull(new JobStore(context, tmp.getRoot()).getLatestJob());
        File old = tmp.newFolder("JOB_20240101_000000");
        File recent = tmp.newFolder("JOB_20230101_000000");
        // The names sort against the times: by name JOB_2024 would come last, but its modified
        // time is older, so the expected JOB_2023 result shows the choice goes by lastModified.
        old.setLastModified(1000000L);
        recent.setLastModified(2000000L);
        // A new JobStore is built once both folders exist; the one above is not reused.
        JobStore store = new JobStore(context, tmp.getRoot());
        assertEquals(recent.getName(), store.getLatestJob().getDir().getName());
        // refreshJobs lists the two folders and leaves out notes.txt.
        assertEquals(2, store.refreshJobs().length);
    }

    /** Items are the item folders; by type matches IMG/VID/PTK; a PTK's final video becomes its .mp4. */
    @Test
    public void countsItemsAndNamesFiles() throws Exception {
        File job = tmp.newFolder("JOB_1");
        new File(job, "IMG_1").mkdir();
        new File(job, "VID_1").mkdir();
        File ptk = new File(job, "PTK_1");
        new File(ptk, "FinalVideos").mkdirs();
        new File(ptk, "FinalVideos/take.mp4").createNewFile();
        new File(job, "stray.jpg").createNewFile();
        CaptureJob captureJob = new CaptureJob(context, null, job);
        // Three item folders count (IMG_1, VID_1, PTK_1); stray.jpg sitting directly in the job
        // does not.
        assertEquals(3, captureJob.getMediaCount());
        // Type 2 matches exactly one of the three item folders.
        assertEquals(1, captureJob.getMediaFilesByType(2).size());
        // The main file is named after its folder, IMG_1 giving IMG_1/IMG_1.jpg, whether or not
        // that file exists.
        assertEquals(new File(job, "IMG_1/IMG_1.jpg"), new MediaItem(context, new File(job, "IMG_1")).getMainFile());
        assertEquals(new File(job, "VID_1/VID_1.mp4"), new MediaItem(context, new File(job, "VID_1")).getMainFile());
        // The test created only FinalVideos/take.mp4, so PTK_1.mp4 in the PTK folder is produced
        // by one of the calls above.
        assertTrue(new File(ptk, "PTK_1.mp4").isFile());
    }

    /** Jobs and Media rows are found by values passed as parameters: quotes match literally, SQL text matches nothing. */
    @Test
    public void queriesTakeValuesAsParameters() {
        JobManager jobs = new JobManager(context);
        JobInfo job = new JobInfo("JOB_it's");
        job.setCustomer("O'Neil");
        jobs.insertJob(job);
        assertEquals("O'Neil", jobs.getJob("JOB_it's").getCustomer());
        // Text shaped like an SQL condition finds no job, so the lookup matches the value as a
        // whole string.
        assertNull(jobs.getJob("x' OR '1'='1"));

        app.storage.MediaManager media = new app.storage.MediaManager(context);
        media.insertMedia(new MediaEntry("JOB_it's", "IMG_'1"));
        media.setMediaComment(new File("IMG_'1"), "it's wet");
        assertEquals("it's wet", media.getMediaComment(new File("IMG_'1")));
        // An unknown file gives an empty string, not null.
        assertEquals("", media.getMediaComment(new File("x' OR '1'='1")));
        media.deleteMediaForFile(new File("IMG_'1"));
        // After the delete, the row cannot be found by its id either.
        assertNull(media.getMediaById("IMG_'1"));
    }
}
