/*
 * Creates mediaBase.db at version 1 with a Media table of untyped job_id, id, filepath and comment
 * columns.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MediaDatabaseHelper extends SQLiteOpenHelper {

    public MediaDatabaseHelper(Context context) {
        super(context, "mediaBase.db", null, version);
    }

    static final int version = 1;

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table Media ( job_id, id, filepath, comment)");
    }

    /**
     * Empty, so raising the version would change no schema.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
