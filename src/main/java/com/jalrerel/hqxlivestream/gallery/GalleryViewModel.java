/*
 * Holds the gallery's shared state as LiveData: the job folder list, the selected folder and its
 * media, the remote job array and object, the job path list, and the sort mode. In mode 0,
 * loadFolders lists capture jobs from the local JobStore; in mode 2 it sends a network command,
 * and the results arrive through setJobArray. A folder can be selected only after loadFolders has
 * produced a list, and selecting it rescans that folder's media.
 */
package com.jalrerel.hqxlivestream.gallery;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;
import com.jalrerel.hqxlivestream.ReelCommand.BaseCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import app.media.CaptureJob;
import app.media.JobStore;
import app.media.MediaItem;
import com.android.volley.Request;

public class GalleryViewModel extends ViewModel {

    /**
     * Holds an ArrayList of CaptureJob, newest first; it stays null until loadFolders runs.
     */
    private MutableLiveData folders;
    public MutableLiveData jobArray = new MutableLiveData();
    public MutableLiveData jobObject = new MutableLiveData();
    private MutableLiveData currentFolder = new MutableLiveData();
    private MutableLiveData mediaList;
    /**
     * Replaced through postValue, so setJobArray and setJobPaths may be called from a background
     * thread. setJobObject and setSortMode use setValue and must be called on the main thread.
     */
    private final MutableLiveData jobPaths = new MutableLiveData(new ArrayList());
    private final MutableLiveData<Integer> sortMode = new MutableLiveData<>(0);

    /**
     * Rescans the current folder's media. An empty or null result replaces mediaList with a
     * LiveData that holds no value, and getMediaList then reports an empty list.
     */
    private void refreshMediaList() {
        if (currentFolder.getValue() == null) {
            return;
        }
        if (mediaList == null) {
            mediaList = new MutableLiveData();
        }
        MediaItem[] newList = ((CaptureJob) currentFolder.getValue()).getMediaFiles(true);

        if (newList == null || newList.length == 0) {
            mediaList = new MutableLiveData();
            return;
        }
        else {
            ArrayList list = new ArrayList<MediaItem>(Arrays.asList(newList));
            mediaList.setValue(list);
        }
    }

    /**
     * Ignored until loadFolders has set a non-null folder list.
     */
    void setCurrentFolder(CaptureJob folder) {
        if (folders == null || folders.getValue() == null) {
            return;
        }
        if (currentFolder == null) {
            currentFolder = new MutableLiveData();
        }
        currentFolder.setValue(folder);
        refreshMediaList();
    }

    /**
     * In mode 2 the count is the length of the remote job array. In every other mode it is the
     * size of the local folder list. Either way it is 0 when that source has not been loaded.
     */
    public int getCount() {
        if (getSortMode() != 2) {
            if (folders == null || folders.getValue() == null) {
                return 0;
            } else {
                ArrayList<CaptureJob> folderList = (ArrayList<CaptureJob>) folders.getValue();
                return folderList.size();
            }
        } else {
            if (jobArray == null || jobArray.getValue() == null) {
                return 0;
            } else {
                return ((JSONArray) jobArray.getValue()).length();
            }
        }
    }

    /**
     * Deletes the item's directory and rescans, so mediaList no longer includes the item, then
     * logs each remaining file name.
     */
    public void deleteMedia(Context context, MediaItem media) {
        MediaItem.deleteItem(context, media.getDir());
        refreshMediaList();
        if (mediaList != null && mediaList.getValue() != null) {
            for (MediaItem item : (ArrayList<MediaItem>) mediaList.getValue()) {
                Log.i("GalleryViewModel", "Media Deleted, new arraylist includes: " + item.getMainFile().getName());
            }
        }
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException from ArrayList.get.
     */
    public CaptureJob getFolderAt(int i) {
        return (folders == null || folders.getValue() == null)
                ? null
                : ((ArrayList<CaptureJob>) folders.getValue()).get(i);
    }

    public int getSortMode() {
        return sortMode == null ? 0 : (Integer) sortMode.getValue();
    }

    ArrayList getMediaList() {
        if (mediaList == null) {
            return new ArrayList<MediaItem>();
        }
        ArrayList<MediaItem> list = (ArrayList<MediaItem>) mediaList.getValue();
        return (list == null) ? new ArrayList<>() : list;
    }

    /**
     * Mode 0 loads jobs synchronously and drops duplicates through a HashSet. With no store or no
     * jobs, folders becomes a LiveData with no value, so getCount returns 0. Mode 2 only sends a
     * GET "JobCommand" with query "s" and fills no list here. Other modes do nothing.
     */
    public void loadFolders(final Context context) {

        if (getSortMode() == 0) {
            JobStore jobStore = MyApplication.mediaManager.getJobStore(context);
            if (jobStore == null) {
                folders = new MutableLiveData();
                return;
            }
            CaptureJob[] folderFiles = jobStore.listJobs();

            if (folderFiles == null || folderFiles.length == 0) {
                folders = new MutableLiveData();
                return;
            }
            HashSet<CaptureJob> uniqueList = new HashSet<>(Arrays.asList(folderFiles));
            ArrayList<CaptureJob> sortedFolders = new ArrayList(uniqueList);
            Collections.sort(sortedFolders, (item1, item2) -> compareByModifiedDesc(item1, item2));
            folders = new MutableLiveData();
            folders.setValue(sortedFolders);

        } else if (getSortMode() == 2) {
            Bundle bundle = new Bundle();
            bundle.putString("Key_Query", "s");
            AuthCommand authCommand = new AuthCommand(context);
            authCommand.sendCommand("JobCommand", Request.Method.GET, BaseCommand.wrapBundle(bundle));
        }
    }

    public void removeFolder(CaptureJob folder) {
        if (folders == null || folders.getValue() == null) {
            return;
        }
        if (!containsFolder(folder)) {
            return;
        }
        ((ArrayList<CaptureJob>) folders.getValue()).remove(folder);
    }

    private static int compareByModifiedDesc(CaptureJob i1, CaptureJob i2) {
        return Long.compare(i2.getDir().lastModified(), i1.getDir().lastModified());
    }

    /**
     * Expects folders to be non-null; removeFolder checks this before calling.
     */
    public boolean containsFolder(CaptureJob folder) {
        return folders.getValue() != null && ((ArrayList<CaptureJob>) folders.getValue()).contains(folder);
    }

    public MutableLiveData getJobPathsData() {
        return jobPaths;
    }

    public MutableLiveData<Integer> getSortModeData() {
        return sortMode;
    }

    public ArrayList<String> getJobPathsList() {
        return (ArrayList<String>) jobPaths.getValue();
    }

    public CaptureJob getCurrentFolder() {
        return (CaptureJob) currentFolder.getValue();
    }

    public void setJobArray(JSONArray array) {
        jobArray.postValue(array);
    }

    public void setSortMode(int mode) {
        sortMode.setValue(mode);
    }

    public void setJobPaths(ArrayList paths) {
        jobPaths.postValue(paths);
    }

    public void setJobObject(JSONObject object) {
        jobObject.setValue(object);
    }
}
