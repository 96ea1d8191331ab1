/*
 * Wraps one media-item folder, finding its text file and its .mp4 or .jpg main file by extension
 * when constructed. The folder name carries the type tag (IMG, VID or PTK), which getType,
 * getMainFile and moveFinalVideo read by substring. For PTK items, a file inside a FinalVideos
 * subfolder is moved into the main file's place during the scan. Titles come from the media
 * database keyed by folder name. deleteItem removes a tree and clears database entries for deleted
 * files.
 */
package app.media;

import android.content.Context;
import android.util.Log;

import app.storage.MediaManager;

import com.jalrerel.hqxlivestream.MyApplication;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class MediaItem {

    private File textFile;
    private File mainFile;
    private File dir;
    private File finalVideosDir;

    private Context context;

    public MediaItem(Context context, File dir){
        this.dir = dir;
        this.context = context;

        scanFiles();
    }

    /**
     * The extension is the text after the first dot: IMG_x.jpg gives jpg. If several .mp4 or .jpg
     * files exist, the last one listed wins. moveFinalVideo can run before the loop reaches the
     * item's own video, so it relies on getMainFile deriving the path from the folder name.
     */
    private void scanFiles(){

        try {

            File[] files = dir.listFiles();

            for (File f : files) {

                if (f.isDirectory()) {
                    if (f.getName().equals("FinalVideos")) {
                        finalVideosDir = f;
                        moveFinalVideo();
                    }
                } else {
                    String fileName = f.getName();
                    String fileType = fileName.split("\\.")[1];

                    if (fileType.equals("txt")) {
                        textFile = f;
                    }

                    if (fileType.equals("mp4") || fileType.equals("jpg")) {
                        mainFile = f;
                    }
                }

            }
        } catch (NullPointerException e){
            // The directory could not be listed; remove it.
            dir.delete();
        }
    }

    /**
     * Deletion is depth first, so directories are empty when their turn comes. Each deleted
     * regular file triggers deleteMediaForFile on its parent folder, so a folder holding three
     * files causes three calls for that folder.
     */
    public static boolean deleteItem(Context context, File file){

        if(file.isDirectory() && file.listFiles() != null) {
            try {
                for (File innerFile : file.listFiles()) {
                    deleteItem(context, innerFile);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        // Captured before deleting, because isDirectory returns false once the path is gone.
        boolean isDirectory = file.isDirectory();
        boolean deleted = file.delete();

        Log.i("HQXMediaFile", "Deleted : " + file.getAbsolutePath() + " " + deleted);

        // Skip directories.
        if (deleted && !isDirectory)
            MediaManager.getInstance(context).deleteMediaForFile(
                    file.getParentFile());

        return deleted;
    }

    private void moveFinalVideo(){
        // Only the first listed entry of FinalVideos is moved, and only for folders tagged PTK.
        // moveFile throws if the destination already exists; that failure is logged and the source
        // stays put.
        if(dir.getName().contains("PTK") && finalVideosDir.listFiles().length > 0){
            File src = finalVideosDir.listFiles()[0];
            try {
                FileUtils.moveFile(src, getMainFile());
            } catch(IOException e){
                Log.e("HQXMediaFile", "Failed to move PTK file.");
            }
        }
    }

    /**
     * Derives the path lazily when the scan found no main file. PTK and VID map to the folder name
     * plus .mp4, IMG to the folder name plus .jpg, and an untagged folder leaves it null. PTK is
     * checked first, so a name containing both PTK and IMG counts as video.
     */
    public File getMainFile(){
        if(mainFile == null){
            String dirName = dir.getName();
            if(dirName.contains("PTK") || dirName.contains("VID")) {
                mainFile = new File(dir + "/" + dir.getName() + ".mp4");
            } else if(dirName.contains("IMG")){
                mainFile = new File(dir + "/" + dir.getName() + ".jpg");
            }
        }

        return mainFile;
    }

    @Override
    public boolean equals(Object o){

        try {

	        MediaItem item = (MediaItem) o;
	        File file = item.getDir();
	        if (getDir().equals(file))
	            return true;

        } catch(ClassCastException e){
            return false;
        }

        return false;
    }

    /**
     * The codes match the type arguments of CaptureJob.getMediaFilesByType and
     * MediaFileUtils.exportMedia. PTK wins over VID, VID over IMG, and untagged folders report 0
     * like images.
     */
    public int getType(){
        if(dir.getName().contains("PTK"))   return 2;
        if(dir.getName().contains("VID"))   return 1;
        if(dir.getName().contains("IMG"))   return 0;

        return 0;
    }

    /**
     * Looks up the database entry whose id is the folder name. shareFiles treats the empty result
     * as no title.
     */
    public String getTitle(){

        String title = "";

        try {
            title = MyApplication.mediaDatabase.getMediaById(dir.getName()).getComment();
        } catch (NullPointerException e){
            // No entry for this item; keep the empty title.
        }

        return title;
    }

    public File getDir(){
        return dir;
    }
}
