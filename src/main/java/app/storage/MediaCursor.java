package app.storage;

import android.database.Cursor;
import android.database.CursorWrapper;

import app.model.ServerEntry;

public class MediaCursor extends CursorWrapper {


    public MediaCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads the row the cursor is on. job_id and id go to the constructor, filepath to the
     * description and comment to the label. This must mirror MediaManager.toContentValues.
     */
    public ServerEntry toMedia() {

        //Read from the cursor
        String job_id = getString(getColumnIndex("job_id"));
        String id = getString(getColumnIndex("id"));
        String filepath = getString(getColumnIndex("filepath"));
        String comment = getString(getColumnIndex("comment"));

        //build the media entry
        ServerEntry media = new ServerEntry(job_id, id);
        media.setDescription(filepath);
        media.setLabel(comment);

        return media;
    }
}
