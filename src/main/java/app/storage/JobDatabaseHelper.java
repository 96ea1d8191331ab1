/*
 * Opens jobBase.db at version 3 with a Jobs table whose columns have no declared types. An upgrade
 * from an older version rebuilds the table, copying every column except the two dates. It then
 * fills the dates from each capture job directory in MyApplication.mediaManager's job store. The
 * creation time is parsed from the directory name after "JOB_" using yyyyMMdd_HHmmss, falling back
 * to the directory's lastModified; the modified time is always lastModified.
 */
package app.storage;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalrerel.hqxlivestream.MyApplication;

import app.media.CaptureJob;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class JobDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Held weakly so the helper does not keep the context alive. It is read only during an
     * upgrade, to reach the job store.
     */
    private WeakReference<Context> contextRef;

    public JobDatabaseHelper(Context context) {
        super(context, "jobBase.db", null, version);
        this.contextRef = new WeakReference<Context>(context);
    }

    private static long parseJobDate(CaptureJob entry) {
        // Removing "JOB_" leaves the timestamp part. It is parsed with the device's default locale
        // and time zone. A name that does not match the pattern throws ParseException and falls
        // back to lastModified.
        String jobdate = entry.getDir().getName().replace("JOB_", "");

        Log.d("jobBase", "jobless date string: " + jobdate);

        DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        try {
            Date date = df.parse(jobdate);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();

            Log.d("jobBase", "date created failed, using lastModified: " + entry.getDir().lastModified());
            return entry.getDir().lastModified();
        }
    }

    private static String buildDateUpdateSql(CaptureJob entry) {
        long lastModified = entry.getDir().lastModified();
        long jobdate = parseJobDate(entry);

        // Both times are inlined as numbers, and the directory name is quoted with
        // sqlEscapeString. Only rows whose id equals that directory name change.
        return "UPDATE Jobs SET date_created = " + jobdate + " , date_last_modified = " + lastModified + " WHERE id = " + DatabaseUtils.sqlEscapeString(entry.getDir().getName());
    }

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases.
     */
    static final int version = 3;

    public void onCreate(SQLiteDatabase db) {
        // Columns have no declared types, so SQLite keeps each value in whatever type it was
        // written with.
        db.execSQL("create table Jobs ( id, title, customer, notes, date_created, date_last_modified, address, city, state, postal, lat, long)");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion <= oldVersion) return;
        // Only upgrades that land exactly on version 3 are handled; any other target leaves the
        // schema unchanged.
        if (oldVersion < 3 && newVersion == 3) {
            Log.d("jobBase", "dir null");
            db.execSQL("ALTER TABLE Jobs RENAME TO jobs_orig;");
            db.execSQL("create table Jobs ( id, title, customer, notes, date_created, date_last_modified, address, city, state, postal, lat, long)");
            // The date columns stay NULL here. Rows with no matching job directory keep NULL
            // dates, which JobCursor reads as 0.
            db.execSQL("INSERT INTO Jobs ( id, title, customer, notes, address, city, state, postal, lat, long) SELECT id, title, customer, notes, address, city, state, postal, lat, long from jobs_orig");

            // When there is no job store, every copied row keeps NULL dates.
            if (MyApplication.mediaManager.getJobStore(contextRef.get()) != null) {
                for (CaptureJob entry : MyApplication.mediaManager.getJobStore(contextRef.get()).refreshJobs()) {
                    db.execSQL(buildDateUpdateSql(entry));
                }
            }

            // SQLiteOpenHelper runs onUpgrade in one transaction, so if any step throws, the
            // rename, copy and drop are all rolled back.
            db.execSQL("DROP TABLE jobs_orig");
        }
    }
}
