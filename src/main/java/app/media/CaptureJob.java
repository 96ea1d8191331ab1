/*
 * Models one job folder whose subfolders are media items. The constructor turns those subfolders
 * into MediaItem objects and registers the folder name with the shared JobManager. getMediaFiles
 * and getMediaFilesByType rescan the folder when asked. Identity is the folder name: equals
 * compares names, and isCurrent and deleteFile both compare against the current job held by
 * MyApplication.mediaManager.
 */
package app.media;

import android.content.Context;

import app.model.JobInfo;
import app.storage.JobManager;

import com.jalrerel.hqxlivestream.DialogUtils;
import com.jalrerel.hqxlivestream.MyApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * Represents a directory containing images taken by the user.
 */
public class CaptureJob {

    private File dir;
    private Context context;
    private JobStore store;

    private MediaItem[] mediaFiles;

    /**
     * Loads the item folders, then registers the folder name as a job id unless JobManager already
     * knows it. Registration is skipped while jobManager is null.
     */
    public CaptureJob(Context context, JobStore store, File dir){
        mediaFiles = new MediaItem[0];

        this.dir = dir;
        this.context = context;
        this.store = store;

        // loadMediaFiles reads this.dir and this.context, so it must run after the assignments
        // above; run earlier, it would list a null folder.
        mediaFiles = loadMediaFiles();

        // Register the job if it isn't known yet
        String jobId = dir.getName();
        JobManager jobManager = MyApplication.jobManager;

        if(jobManager != null && jobManager.getJob(jobId) == null) {
            jobManager.insertJob(new JobInfo(jobId));
        }
    }

    /**
     * Only direct child directories become items; plain files in the job folder are ignored. If
     * the folder cannot be listed (listFiles returns null), the result is an empty array.
     */
    private MediaItem[] loadMediaFiles(){

        ArrayList<MediaItem> result = new ArrayList<MediaItem>();
        File[] mediaDirs = this.dir.listFiles();

        if(mediaDirs == null){
            return new MediaItem[0];
        }

        for(int i = 0; i < mediaDirs.length; i++){
            File mediaDir = mediaDirs[i];
            if(mediaDir.isDirectory()){
                result.add(new MediaItem(context, mediaDir));
            }
        }

        return result.toArray(new MediaItem[result.size()]);
    }

	/**
	 * Requires a current job to be set, because its folder name is read on every call, including
	 * each recursive one. Children are deleted before their parent, since File.delete removes only
	 * empty directories. Only the top file's result is returned; failures on children are ignored.
	 */
	public static boolean deleteFile(File file){

        boolean isCurrent = file.getName()
                .equals(MyApplication.mediaManager.getCurrentJob().getDir().getName());

        if(isCurrent)
            DialogUtils.connected = false;

        if(file.isDirectory()){
            for(File f : file.listFiles())
                deleteFile(f);
        }
        return file.delete();
    }

    public int getMediaCount(){
        if(mediaFiles != null){
            return mediaFiles.length;
        } else {
            return 0;
        }
    }

    /**
     * With refresh set, the folder is rescanned and the cache replaced. Otherwise the array from
     * construction or from the last refresh is returned unchanged.
     */
    public MediaItem[] getMediaFiles(boolean refresh){
        if(refresh){
            mediaFiles = loadMediaFiles();
        }
        return mediaFiles;
    }

    /**
     * Two jobs are equal when their folder names match, even if the parent folders differ. A null
     * argument casts fine and returns false.
     */
    @Override
    public boolean equals(Object o){
	    CaptureJob job = (CaptureJob) o;

	    if(job == null)
	        return false;

	    String name1 = job.getDir().getName();
	    String name2 = getDir().getName();

	    return name1.equals(name2);
    }

	/**
	 * Reads the disk directly and does not touch the cached array. Type 0 gives IMG, 1 gives VID
	 * and 2 gives PTK; any other value keeps the IMG default. Matching is by substring with no
	 * directory check, so a child named VID_x is returned for type 1 whether it is a file or a
	 * folder.
	 */
	public ArrayList getMediaFilesByType(int type){

        ArrayList<MediaItem> items = new ArrayList<>();
        File[] dirs = dir.listFiles();
        if(dirs == null)
            return items;
        String filter = "IMG";

        switch(type){
            case 0: filter = "IMG"; break;
            case 1: filter = "VID"; break;
            case 2: filter = "PTK"; break;
        }


        for(File dir : dirs){
            if(dir.getName().contains(filter))
                items.add(new MediaItem(this.context, dir));
        }

        return items;
    }


	public File getDir() {
		return this.dir;
	}

    /**
     * Delegates to the current job's equals, so this is true for any job with the same folder
     * name, not only the same object.
     */
    public boolean isCurrent(){
        CaptureJob selfref = MyApplication.mediaManager.getCurrentJob();
        return selfref.equals(this);
    }

}
