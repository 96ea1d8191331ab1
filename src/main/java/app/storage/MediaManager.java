/*
 * Keeps one process-wide instance holding a writable mediaBase.db. Each media entry is keyed by an
 * id that the File-based helpers take from a file's name. Those helpers return "" or do nothing
 * when the file is null or has no row. Writes go through toContentValues, so every field of an
 * entry must be set.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

import app.model.MediaEntry;

public class MediaManager {

    /**
     * Built from the first context passed to getInstance; later contexts are ignored.
     */
    private static MediaManager instance;

    private Context context;
    private SQLiteDatabase database;
    private String[] columns = {
            "id",
            "job_id",
            "filepath",
            "comment"
    };

    public static MediaManager getInstance(Context context){

        if(instance != null ) return instance;
        instance = new MediaManager(context);
        return instance;
    }

    public MediaManager(Context context){
        // The passed context's application context is kept for as long as the instance lives.
        this.context = context.getApplicationContext();
        database = new MediaDatabaseHelper(this.context).getWritableDatabase();
    }

    /**
     * Each field goes to its column: id, job_id, comment and filepath.
     * Calling toString on a null field throws NullPointerException, so all four fields must be
     * set.
     */
    private static ContentValues toContentValues(MediaEntry media){

        // Create a new map of values
        ContentValues values = new ContentValues();

        //Values
        values.put("id", media.getId().toString());
        values.put("job_id", media.getJobId().toString());
        values.put("comment", media.getComment().toString());
        values.put("filepath", media.getFilePath().toString());

        return values;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    private MediaCursor queryMedia(String whereClause, String[] whereArgs){
        Cursor wrapped = database.query("Media", null, whereClause, whereArgs, null, null,  null);
        return new MediaCursor(wrapped);
    }

    public void insertMedia(MediaEntry media) {
        ContentValues values = toContentValues(media);
        // id has no unique constraint, so inserting an existing id adds another row, and
        // updateMedia then rewrites every row with that id.
        database.insert("Media", null, values);

        updateMedia(media);

        Log.i("MediaManager", "Adding media: " + media.getId());
    }

    public void deleteMediaForFile(File file) {
        if (file == null) return;

        // Only the file name is used, so two files with the same name in different directories
        // share one entry.
        MediaEntry mediaEntry = getMediaById(file.getName());
        if (mediaEntry != null)
            deleteMedia(mediaEntry);
    }

    public void deleteMedia(MediaEntry media) {
        String filename = media.getId();
        // Removes every row with this id, including duplicates.
        database.delete("Media", "id = ?", new String[] { filename });
        Log.i("MediaManager", "Deleting media: " + filename);
    }

    public String getMediaComment(File file) {
        if (file == null) return "";

        MediaEntry mediaEntry = getMediaById(file.getName());

        if (mediaEntry == null) return "";

        String comment = mediaEntry.getComment();

        Log.i("MediaManager", "Getting media: " + mediaEntry.getId() + " to comment " + comment);

        return comment;
    }

    /**
     * Returns the first matching row, or null when none matches. The cursor is closed in finally
     * on both paths.
     */
    public MediaEntry getMediaById(String mediaId){
        MediaCursor cursor = queryMedia("id = ?", new String[] { mediaId });
        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.toMedia();
        } finally {
            cursor.close();
        }
    }

    public void setMediaComment(File file, String comment) {
        if (file == null) return;

        // A file with no row is ignored; no entry is created for it.
        MediaEntry mediaEntry = getMediaById(file.getName());

        if (mediaEntry == null) return;

        mediaEntry.setComment(comment);
        // The comment must not be null, because updateMedia calls toString on it.
        updateMedia(mediaEntry);

        Log.i("MediaManager", "Setting media: " + mediaEntry.getId() + " to comment " + comment);
    }

    public void updateMedia(MediaEntry media){

        String filename = media.getId().toString();
        ContentValues values = toContentValues(media);
        // Rewrites all four columns of every row with this id; no matching row means no change.
        database.update("Media", values, "id = ?", new String[] { filename });

        Log.i("MediaManager", "Updating media: " + media.getId());
    }

}
