/*
 * Static helpers move capture media between the app's job folders, the system media store and
 * other apps. exportMedia works on a background thread. It prepares destination paths for a new
 * capture in the current job and records it in the media database, then hands the paths to the
 * callback. saveImage and saveVideo copy bytes into the shared media collections. When the insert
 * yields no URI, they write to the public pictures or movies folder instead. getVideoUri, scanFile
 * and shareFiles look up, publish and share existing files. Each save that completes without an
 * exception ends with notifyMediaScanner.
 */
package app.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.model.MediaEntry;
import capabilities.Capabilities;
import app.util.PhotoCallback;

import com.jalrerel.hqxlivestream.DialogUtils;
import com.jalrerel.hqxlivestream.FullscreenActivity;
import com.jalrerel.hqxlivestream.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public abstract class MediaFileUtils {

    /**
     * Broadcasts a scan request for the given URI, which is a content URI after a media-store
     * insert or a file URI after the fallback write.
     */
    private static void notifyMediaScanner(Context context, Uri dest){

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(dest);

        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * The callback runs on the worker thread, not the caller's. It receives null when storage is
     * missing, when confirmConnect returns true, or when no job is current. Otherwise it receives
     * the destination pair.
     */
    public static void exportMedia(final Activity activity, final int type, final PhotoCallback callback){

        new Thread() {
            @Override public void run() {

                if(!Capabilities.Companion.isStorageMissing(activity)){
                    try {
                        // If activity is not a FullscreenActivity, the cast fails, the exception
                        // is printed, and export continues as if confirmConnect had returned
                        // false.
                        if (DialogUtils.confirmConnect((FullscreenActivity) activity, true)) {
                            sendCompletion(callback);
                            return;
                        }
                    } catch(ClassCastException e){
                        e.printStackTrace();
                    }
                    CaptureJob currentJob = MyApplication.mediaManager.getCurrentJob();
                    if(currentJob == null) {
                        sendCompletion(callback);
                        return;
                    }

                    File jobDir = MyApplication.mediaManager.getCurrentJob().getDir();
                    // The mirror path uses the same job folder name under the legacy media folder.
                    File legacyMinFile = new File(MyApplication.mediaManager.getLegacyMediaDir() + File.separator + jobDir.getName());

                    String dateStr = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

                    String fileName = "";

                    // Type picks the prefix and extension: type 1 gives VID_<date>.mp4. Any other
                    // value gives just .jpg. Its base name before the dot is empty, so the item
                    // folder resolves to the job folder itself.
                    switch(type) {
                        case 0:
                            fileName = "IMG_" + dateStr;
                            fileName += ".jpg";
                            break;
                        case 1:
                            fileName = "VID_" + dateStr;
                            fileName += ".mp4";
                            break;
                        case 2:
                            fileName = "PTK_" + dateStr;
                            fileName += ".mp4";
                            break;
                        default:
                            fileName = ".jpg";
                            break;
                    }

                    // Each item gets its own folder named after the file's base name, as in
                    // IMG_x/IMG_x.jpg. This matches the path MediaItem.getMainFile derives from
                    // the folder name.
                    File folder = new File(jobDir + File.separator + fileName.split("\\.")[0]);
                    folder.mkdirs();

                    File dest = new File(folder + File.separator + fileName);
                    File legacyMinDest = new File (legacyMinFile + File.separator + fileName);
                    // Only folders are created here; neither destination file is created by this
                    // method.
                    if (!legacyMinDest.exists()) {
                        legacyMinDest.getParentFile().mkdirs();
                    }

                    // Order matters to the callback: index 0 is the job-folder path and index 1
                    // the legacy mirror.
                    File[] destArr = new File[]{dest, legacyMinDest};

                    // dispatchMessage runs the handler synchronously on this worker thread rather
                    // than queuing the message on the handler's looper.
                    FullscreenActivity.osdHandler.dispatchMessage(FullscreenActivity.osdHandler.obtainMessage());

                    // Records the new item with an empty comment and its absolute path.
                    MediaEntry media = new MediaEntry(currentJob.getDir().getName(), dest.getParentFile().getName());
                    media.setFilePath(dest.getAbsolutePath());
                    media.setComment("");
                    // The entry is keyed by job folder name and item folder name;
                    // MediaItem.getTitle later reads the comment back by the item folder name.
                    MyApplication.mediaDatabase.insertMedia(media);

                    callback.onResult(destArr);
                } else {
                    callback.onResult(null);
                }
            }
        }.start();
    }

    /**
     * Dispatches message code 5 synchronously on the calling thread, then reports no files to the
     * callback.
     */
    private static void sendCompletion(PhotoCallback callback){
        Message m = FullscreenActivity.sseHandler.obtainMessage(5);
        FullscreenActivity.sseHandler.dispatchMessage(m);
        callback.onResult(null);
    }

    /**
     * Matches the path against the _data column with LIKE, so percent signs or underscores in the
     * path act as wildcards. If a row with id 42 is found, the result is videosUri followed by
     * /42. With no row the id stays at -1 and null is returned.
     */
    public static String getVideoUri(Context context, String path){
        ContentResolver cr = context.getContentResolver();

        Log.d("HQXFileUtils", "Loading file " + path);

        Uri videosUri = MediaStore.Video.Media.getContentUri("external");

        Log.d("HQXFileUtils", "videosUri = " + videosUri.toString());

        String[] projection = {MediaStore.Video.VideoColumns._ID};

        Cursor cursor = cr.query(
                videosUri,
                projection, "_data LIKE ?", new String[]{ path }, null);

        long id = -1;
        try {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndex(projection[0]));
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading the id throws.
            cursor.close();
        }

        Log.d("HQXFileUtils", "Video ID is " + id);

        if(id != -1){
            return videosUri.toString() + "/" + id;
        }

        return null;
    }

    /**
     * The scan request is issued from a new thread and its completion handler does nothing, so the
     * caller never learns the result. Exceptions are only printed.
     */
    public static void scanFile(Context context, File file){

        new Thread(){
            @Override public void run(){
                try {
                    // Publish the file to the media provider
                    MediaScannerConnection.scanFile(context, new String[]{ file.getAbsolutePath() },
                            null, (path, uri) -> onScanCompleted(path, uri));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Nothing to do once the scan completes.
            private static void onScanCompleted(String file, Uri uri){
            }

        }.start();
    }

    /**
     * location holds already encoded image bytes, which are written as is. If the media-store
     * insert throws or returns null, the bytes go instead to a file named after saveDir in an app
     * subfolder of the public Pictures folder.
     */
    public static void saveImage(Context context, byte location[], File saveDir) {

        // Respect user's preferences
        if(!AppPreferences.isAutoPhotos(context))
            return;

        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.TITLE, saveDir.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, saveDir.getName());
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/HQXLivestream");

        Uri uri = null;

        try {
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch(Exception e) {
            e.printStackTrace();
        }

        if(uri != null) {
            try {
                try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
                    outputStream.write(location);
                }

                context.getContentResolver().update(uri, values, null, null);

                notifyMediaScanner(context, uri);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try  {
                File dest = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                + File.separator
                                + "HQXLivestream" + File.separator
                                + saveDir.getName());

                // The subfolder may not exist yet; mkdirs creates it before the stream opens,
                // since FileOutputStream does not create parent folders.
                dest.getParentFile().mkdirs();

                try (FileOutputStream os = new FileOutputStream(dest)) {
                    os.write(location);
                }

                notifyMediaScanner(context, Uri.fromFile(dest));

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same two-branch flow as saveImage, but the bytes are copied from src in 1 KB chunks. Here
     * the insert is not wrapped in a try, so an exception from it reaches the caller.
     */
    public static void saveVideo(Context context, File src, File dest){

        // Respect user's preferences
        if(!AppPreferences.isAutoPhotos(context))
            return;

        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.TITLE, dest.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, dest.getName());
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/HQXLivestream");

        Uri uri= context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        if(uri != null) {
            try {
                try (OutputStream os = context.getContentResolver().openOutputStream(uri);
                     FileInputStream fis = new FileInputStream(src)) {
                    byte b[] = new byte[1024];
                    int r = 0;
                    // read returns -1 at end of stream, which ends the loop; each write copies
                    // only the r bytes actually read.
                    while((r = fis.read(b)) > 0){
                        os.write(b, 0, r);
                    }
                }

                context.getContentResolver().update(uri, values, null, null);

                notifyMediaScanner(context, uri);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try  {
                File dest2 = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                                + File.separator
                                + "HQXLivestream" + File.separator
                                + dest.getName());

                dest2.getParentFile().mkdirs();

                try (FileOutputStream os = new FileOutputStream(dest2);
                     FileInputStream fis = new FileInputStream(src)) {
                    byte b[] = new byte[1024];
                    int r = 0;
                    while((r = fis.read(b)) > 0){
                        os.write(b, 0, r);
                    }
                }

                notifyMediaScanner(context, Uri.fromFile(dest2));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one FileProvider URI per item's main file, in array order. getUriForFile throws if the
     * file lies outside the paths configured for that authority. Numbering follows array position,
     * so untitled items leave gaps: titles "" and "A" give the text "Attachment 2: A" plus a
     * newline.
     */
    public static void shareFiles(Context context, MediaItem[] files){

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND_MULTIPLE);
        share.setType("*/*");

        ArrayList<Uri> imageUris = new ArrayList<>();

        String filter = "";

        for(int i = 0; i < files.length; i++){
            String title = files[i].getTitle();

            Uri fileUri = FileProvider.getUriForFile(
                    context, "com.jalrerel.hqxlivestream.provider",
                    files[i].getMainFile());

            imageUris.add(fileUri);

            if(!title.equals("")) {
                filter += "Attachment " + (i+1) + ": "
                + title + '\n';
            }
        }

        // The text extra is added only when at least one item has a title.
        if(!filter.isEmpty()){
            share.putExtra(Intent.EXTRA_TEXT, filter);
        }

        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

        context.startActivity(Intent.createChooser(share, null));
    }


}
