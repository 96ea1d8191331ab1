/*
 * Holds the job list shown by JobListAdapter as two parallel lists: jobs sorted newest-modified
 * first, and for each job its first media item or null. loadMedia must run before the getters
 * return data; until then, or when no jobs exist, getCount reports zero and the getters return
 * null. Both lists are rebuilt from new live data objects on every load.
 */
package app.bookmark;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalrerel.hqxlivestream.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import app.media.CaptureJob;
import app.media.MediaItem;

public class JobListViewModel extends ViewModel {
    private MutableLiveData metadataLiveData;
    private MutableLiveData mediaLiveData;

    public CaptureJob getMedia(int position) {
        if(mediaLiveData == null || mediaLiveData.getValue() == null)
            return null;
        // Valid positions run from zero to getCount minus one; anything else throws from
        // ArrayList.get.
        return (CaptureJob) ((ArrayList)mediaLiveData.getValue()).get(position);
    }

    public MediaItem getMetadata(int position) {
        if(metadataLiveData == null || metadataLiveData.getValue() == null)
            return null;
        return  (MediaItem) ((ArrayList)metadataLiveData.getValue()).get(position);
    }

    public void loadMedia(Context context) {
        CaptureJob[] folders = MyApplication.mediaManager.getJobStore(context).refreshJobs();

        // These new live data objects hold no value, so the getters return null and getCount
        // returns zero.
        if(folders == null || folders.length == 0){
            mediaLiveData = new MutableLiveData();
            metadataLiveData = new MutableLiveData();
            return;
        }

        // Passing through a HashSet drops duplicate jobs, as judged by CaptureJob's equals and
        // hashCode, but loses order, hence the sort that follows.
        HashSet<CaptureJob> foldersHashSet = new HashSet<>(Arrays.asList(folders));
        ArrayList<CaptureJob> foldersArrayList = new ArrayList<>(foldersHashSet);
        Collections.sort(foldersArrayList, (a, b) -> compareByLastModified(a, b));

        mediaLiveData = new MutableLiveData();
        metadataLiveData = new MutableLiveData();
        metadataLiveData.setValue(new ArrayList());
        mediaLiveData.setValue(foldersArrayList);

        if(mediaLiveData != null && mediaLiveData.getValue() != null) {
            for (CaptureJob folder : (ArrayList<CaptureJob>) mediaLiveData.getValue()) {
                // One entry is added per job, null for a job with no media, so index i in both
                // lists refers to the same job.
                if (folder.getMediaCount() > 0) {
                    MediaItem mds = folder.getMediaFiles(false)[0];

                    if (metadataLiveData.getValue() != null)
                        ((ArrayList) metadataLiveData.getValue()).add(mds);
                }
                else {
                    if(metadataLiveData.getValue() != null)
                        ((ArrayList) metadataLiveData.getValue()).add(null);
                }
            }
        }

        // Every job should have exactly one thumbnail entry (possibly null)
        if(mediaLiveData != null && mediaLiveData.getValue() != null && metadataLiveData != null && metadataLiveData.getValue() != null) {
            if(((ArrayList) mediaLiveData.getValue()).size() != ((ArrayList) metadataLiveData.getValue()).size()){
                Log.d("JobListViewModel", "something weird has happened with our media list/");
            }
        }
    }

    public int getCount() {
        if(mediaLiveData == null || mediaLiveData.getValue() == null)
            return 0;
        return ((ArrayList)mediaLiveData.getValue()).size();
    }

    private static int compareByLastModified(CaptureJob a, CaptureJob b) {
        // Arguments are reversed so larger timestamps come first: a folder modified at 2000 ms
        // sorts before one at 1000 ms.
        return Long.compare(b.getDir().lastModified(), a.getDir().lastModified());
    }
}
