package app.media;

import android.content.Context;
import android.util.Log;

import app.storage.JobManager;
import app.util.Checks;

import com.jalrerel.hqxlivestream.MyApplication;

import java.io.File;

/**
 * Holds the app's media directories, the job store and the current capture job.
 */
public final class MediaManager {

    private File mediaDir, trashDir, updatesDir, updatesDir2, legacyMediaDir;
    private CaptureJob currentJob;
    private JobStore jobStore;
    private boolean active;

    /**
     * Builds the store on first call only; later calls return the same instance and ignore the
     * context passed in. The media directory is set and created here too, so this works without
     * init having run.
     */
    public JobStore getJobStore(Context context){
        Checks.checkParameter(context, "c");

        if(jobStore == null){
            mediaDir = new File(context.getExternalFilesDir(null) + "/HQXLivestream/Media");

            Checks.checkNotNull(mediaDir);

             if(!mediaDir.exists()){
                 Checks.checkNotNull(mediaDir);
                 mediaDir.mkdirs();
             }

             jobStore = new JobStore(context, mediaDir);
        }
        return jobStore;
    }

    /**
     * Keeps the job in memory and persists it through AppPreferences. deactivate later clears only
     * the flag, not the job.
     */
    public void startJob(Context context, CaptureJob job){
        Checks.checkParameter(context, "c");
        Checks.checkParameter(job, "job");

        currentJob = job;
        AppPreferences.setCurrentJob(context, job);

        active = true;
    }

    /**
     * Creates every working directory that is missing before the job store reads the media
     * directory. Updates lives under internal files; the others live under external files.
     */
    public void init(MyApplication application){
        Checks.checkParameter(application, "c");

        trashDir = new File(application.getExternalFilesDir(null) + "/HQXLivestream/Trash");

        Checks.checkNotNull(trashDir);

        if(!trashDir.exists()){
            Checks.checkNotNull(trashDir);
            trashDir.mkdirs();
        }

        mediaDir = new File(application.getExternalFilesDir(null) + "/HQXLivestream/Media");

        Checks.checkNotNull(mediaDir);

        if(!mediaDir.exists()){
            Checks.checkNotNull(mediaDir);
            mediaDir.mkdirs();
        }

        // An absolute path from the filesystem root, not under the app's storage like the others.
        legacyMediaDir = new File("/HQXLivestream/Media");

        Checks.checkNotNull(legacyMediaDir);

        if(!legacyMediaDir.exists()){
            Checks.checkNotNull(legacyMediaDir);
            legacyMediaDir.mkdirs();
        }

        updatesDir = new File(application.getFilesDir().toString() + "/HQXLivestream/Updates");

        Checks.checkNotNull(updatesDir);

        if(!updatesDir.exists()){
            Checks.checkNotNull(updatesDir);
            updatesDir.mkdirs();
        } else {
            Checks.checkNotNull(updatesDir);
            updatesDir.listFiles();
            Log.i("MyApplication", "Update dir: ");
        }

        updatesDir2 = new File(application.getExternalFilesDir(null) + "/HQXLivestream/Updates2");

        Checks.checkNotNull(updatesDir2);

        if(!updatesDir2.exists()){
            Checks.checkNotNull(updatesDir2);
            updatesDir2.mkdirs();
        }

        // Built after mediaDir exists so its first scan sees the job folders.
        jobStore = new JobStore(application.getApplicationContext(), mediaDir);

        String currentJobPath = AppPreferences.getCurrentJobPath(application);

        // A job set earlier through startJob is kept. Otherwise an empty media directory gets a
        // new job folder, and a non-empty one gives the most recently modified job, whatever the
        // stored path holds.
        if(currentJob == null){
            CaptureJob job;

            if(mediaDir == null || mediaDir.listFiles() == null || mediaDir.listFiles().length == 0){
                    job = jobStore.createJob();
            } else {
                if(Checks.areEqual(currentJobPath, "doesn't exist"))
                    job = jobStore.getLatestJob();
                else
                    job = jobStore.getLatestJob();
            }

            currentJob = job;
        }

        // CaptureJob registers its folder only when networkHelper is set, so jobs built above are
        // registered only if a helper already existed.
        MyApplication.networkHelper = JobManager.getInstance(application);
    }

    public void deactivate(){
        active = false;
    }

    public CaptureJob getCurrentJob(){
        return currentJob;
    }

    public File getMediaDir(){
        return mediaDir;
    }

    public File getLegacyMediaDir(){ return legacyMediaDir; }

    public File getUpdatesDir() { return updatesDir; }

    public boolean isActive(){
        return active;
    }

}
