/*
 * Wraps a cursor over the Jobs table and turns the row it is positioned on into a JobInfo, looking
 * each column up by name.
 */
package app.storage;

import android.database.Cursor;
import android.database.CursorWrapper;

import app.model.JobInfo;

/**
 * Maps the current row of a Jobs cursor to a JobInfo.
 */
public class JobCursor extends CursorWrapper {


    /**
     * Closing this wrapper closes the wrapped cursor.
     */
    public JobCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * The cursor must already be on a row, for example after moveToFirst. SQL NULL in the date or
     * coordinate columns reads back as 0.
     */
    public JobInfo toJob() {

        //Read from the cursor
        String id = getString(getColumnIndex("id"));
        long dateCreated = getLong(getColumnIndex("date_created"));
        long dateModified = getLong(getColumnIndex("date_last_modified"));
        String title = getString(getColumnIndex("title"));
        String address = getString(getColumnIndex("address"));
        String postal = getString(getColumnIndex("postal"));
        String city = getString(getColumnIndex("city"));
        String customer = getString(getColumnIndex("customer"));
        String state = getString(getColumnIndex("state"));
        String notes = getString(getColumnIndex("notes"));
        double lat = getDouble(getColumnIndex("lat"));
        // The column named "long" holds the longitude.
        double lng = getDouble(getColumnIndex("long"));

        //build the job
        JobInfo job = new JobInfo(id);
        job.setAddress(address);
        job.setCity(city);
        job.setCustomer(customer);
        job.setCreatedAt(dateCreated);
        job.setUpdatedAt(dateModified);
        job.setPostal(postal);
        job.setState(state);
        job.setTitle(title);
        job.setNotes(notes);
        job.setLatitude(lat);
        job.setLongitude(lng);

        return job;
    }
}
