/*
 * Keeps one process-wide instance holding a writable jobBase.db opened through JobDatabaseHelper.
 * It converts JobInfo objects to ContentValues for inserting and updating, and reads a single job
 * by id through JobCursor.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.JobInfo;

public class JobManager {

    /**
     * Built from the first context passed to getInstance; contexts passed later are ignored.
     */
    private static JobManager instance;

    private Context context;
    private SQLiteDatabase database;
    private String[] columns = {
            "id",
            "address",
            "city",
            "customer",
            "state",
            "postal",
            "date_created",
            "date_last_modified",
            "title",
            "notes",
            "lat",
            "long"
    };

    public static JobManager getInstance(Context context){

        if(instance != null ) return instance;
        instance = new JobManager(context);
        return instance;
    }

    public JobManager(Context context){
        this.context = context.getApplicationContext();
        // Opening here creates the database or runs JobDatabaseHelper.onUpgrade on the calling
        // thread.
        database = new JobDatabaseHelper(this.context).getWritableDatabase();
    }

    private static ContentValues toContentValues(JobInfo job){

        // Create a new map of values
        ContentValues values = new ContentValues();

        // Id
        values.put("id", job.getId().toString());

        //Date
        values.put("date_created", job.getCreatedAt());
        values.put("date_last_modified", job.getUpdatedAt());

        //Address
        values.put("address", job.getAddress());
        values.put("city", job.getCity());
        values.put("customer", job.getCustomer());

        //Postal
        values.put("state", job.getState());
        values.put("postal", job.getPostal());
        values.put("long", job.getLongitude());
        values.put("lat", job.getLatitude());

        return values;
    }

    /**
     * A null projection returns every column. The caller owns the returned cursor and must close
     * it.
     */
    private JobCursor queryJobs(String whereClause, String[] whereArgs){
        Cursor wrapped = database.query("Jobs", null, whereClause, whereArgs, null, null,  null);
        return new JobCursor(wrapped);
    }

    public void insertJob(JobInfo job) {
        ContentValues values = toContentValues(job);
        // The id column has no unique constraint, so inserting an existing id adds a second row.
        // The following update then rewrites every row with that id.
        database.insert("Jobs", null, values);

        updateJob(job);
    }

    public JobInfo getJob(String jobId){
        JobCursor cursor = queryJobs("id = ?", new String[] { jobId });
        try {
            // Returns null when no row matches. With duplicate ids, only the first row the query
            // returns is used. The finally block closes the cursor on both paths.
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.toJob();
        } finally {
            cursor.close();
        }
    }

    public void updateJob(JobInfo job){

        String idstring = job.getId().toString();
        ContentValues values = toContentValues(job);
        // Matches on the id string. With no matching row nothing changes and no error is raised.
        database.update("Jobs", values, "id = ?", new String[] { idstring });
    }

}
