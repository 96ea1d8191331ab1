/*
 * Wraps a cursor over the Media table and turns the row it is positioned on into a MediaEntry,
 * looking each column up by name. The cursor must already be on a row.
 */
package app.storage;

import android.database.Cursor;
import android.database.CursorWrapper;

import app.model.MediaEntry;

public class MediaCursor extends CursorWrapper {


    public MediaCursor(Cursor cursor) {
        super(cursor);
    }

    public MediaEntry toMedia() {

        //Read from the cursor
        String job_id = getString(getColumnIndex("job_id"));
        String id = getString(getColumnIndex("id"));
        String filepath = getString(getColumnIndex("filepath"));
        String comment = getString(getColumnIndex("comment"));

        //build the media entry
        MediaEntry media = new MediaEntry(job_id, id);
        media.setFilePath(filepath);
        media.setComment(comment);

        return media;
    }
}
