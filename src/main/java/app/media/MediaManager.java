/*
 * Holds the app's storage folders, the JobStore over the media folder, and the current capture job
 * with an active flag. init sets things up: it creates the folders and builds the store. When no
 * job is current it picks one, creating a job if the media folder is empty and otherwise taking
 * the newest. It then installs the JobManager on MyApplication. getJobStore builds a store lazily
 * if none exists, and startJob swaps and persists the current job. The Intrinsics calls throw
 * NullPointerException on null values.
 */
package app.media;

import android.content.Context;
import android.util.Log;

import app.storage.JobManager;
import kotlin.jvm.internal.Intrinsics;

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
     * Builds the store over the same media path that init uses, so it works before init. Once a
     * store exists, from either method, the same instance is returned.
     */
    public JobStore getJobStore(Context context){
        Intrinsics.checkNotNullParameter(context, "c");

        if(jobStore == null){
            mediaDir = new File(context.getExternalFilesDir(null) + "/HQXLivestream/Media");

            Intrinsics.checkNotNull(mediaDir);

             if(!mediaDir.exists()){
                 Intrinsics.checkNotNull(mediaDir);
                 mediaDir.mkdirs();
             }

             jobStore = new JobStore(context, mediaDir);
        }
        return jobStore;
    }

    /**
     * Sets the job in memory, persists its path through AppPreferences, then marks the manager
     * active; deactivate clears only the flag and keeps the job.
     */
    public void startJob(Context context, CaptureJob job){
        Intrinsics.checkNotNullParameter(context, "c");
        Intrinsics.checkNotNullParameter(job, "job");

        currentJob = job;
        AppPreferences.saveCurrentJobPath(context, job);

        active = true;
    }

    public void init(MyApplication application){
        Intrinsics.checkNotNullParameter(application, "c");

        trashDir = new File(application.getExternalFilesDir(null) + "/HQXLivestream/Trash");

        Intrinsics.checkNotNull(trashDir);

        if(!trashDir.exists()){
            Intrinsics.checkNotNull(trashDir);
            trashDir.mkdirs();
        }

        mediaDir = new File(application.getExternalFilesDir(null) + "/HQXLivestream/Media");

        Intrinsics.checkNotNull(mediaDir);

        if(!mediaDir.exists()){
            Intrinsics.checkNotNull(mediaDir);
            mediaDir.mkdirs();
        }

        // This path is at the filesystem root, not under app storage. The mkdirs result is
        // ignored, so the folder may still be missing afterwards.
        legacyMediaDir = new File("/HQXLivestream/Media");

        Intrinsics.checkNotNull(legacyMediaDir);

        if(!legacyMediaDir.exists()){
            Intrinsics.checkNotNull(legacyMediaDir);
            legacyMediaDir.mkdirs();
        }

        // Updates lives in internal storage, while Updates2 below lives in external app storage.
        updatesDir = new File(application.getFilesDir().toString() + "/HQXLivestream/Updates");

        Intrinsics.checkNotNull(updatesDir);

        if(!updatesDir.exists()){
            Intrinsics.checkNotNull(updatesDir);
            updatesDir.mkdirs();
        } else {
            Intrinsics.checkNotNull(updatesDir);
            updatesDir.listFiles();
            Log.i("MyApplication", "Update dir: ");
        }

        updatesDir2 = new File(application.getExternalFilesDir(null) + "/HQXLivestream/Updates2");

        Intrinsics.checkNotNull(updatesDir2);

        if(!updatesDir2.exists()){
            Intrinsics.checkNotNull(updatesDir2);
            updatesDir2.mkdirs();
        }

        // Replaces any store that getJobStore may already have built.
        jobStore = new JobStore(application.getApplicationContext(), mediaDir);

        String currentJobPath = AppPreferences.getCurrentJobPath(application);

        // A second init keeps an already chosen job. createJob can return null if a folder with
        // the same timestamp exists, leaving the current job null. Both branches of the preference
        // check pick the newest job by modification time.
        if(currentJob == null){
            CaptureJob job;

            if(mediaDir == null || mediaDir.listFiles() == null || mediaDir.listFiles().length == 0){
                    job = jobStore.createJob();
            } else {
                if(Intrinsics.areEqual(currentJobPath, "doesn't exist"))
                    job = jobStore.getLatestJob();
                else
                    job = jobStore.getLatestJob();
            }

            currentJob = job;
        }

        // CaptureJob registers its folder only when jobManager is set, so jobs built above are
        // registered only if a helper already existed.
        MyApplication.jobManager = JobManager.getInstance(application);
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
