/*
 * Builds a CaptureJob for each subfolder of a base directory and caches them, sorted newest first
 * by folder modification time. Most accessors reload from disk before returning, so results
 * reflect the folder at call time. createJob makes a timestamped folder, and findJob maps a file
 * name to the job with the same base name. Constructing each CaptureJob also loads its items and
 * registers it, so every reload repeats that work.
 */
package app.media;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Manages a list of capture records through the file system.
 */
public class JobStore {

	private File baseDir;
	private Context context;
	private CaptureJob[] jobs;

	public JobStore(Context context, File baseDir) {
		this.baseDir = baseDir;
		this.context = context;
		this.jobs = this.loadJobs();
	}

	private CaptureJob[] loadJobs() {
		ArrayList<CaptureJob> result = new ArrayList<CaptureJob>();
		File[] dirs = this.baseDir.listFiles();

		if(dirs == null){
			return new CaptureJob[0];
		}

		for(int i=0;i<dirs.length;i++) {
			File dir = dirs[i];
			if(dir.isDirectory()) {
				result.add(new CaptureJob(this.context,  this, dir));
			}
		}

		// The sort below negates compareTo on lastModified, giving descending order: times 200 and
		// 100 sort as 200, 100, so index 0 is the newest job.
		CaptureJob[] jobs = result.toArray(new CaptureJob[result.size()]);

		// Note: Java Longs are immutable
		Arrays.sort(jobs, (acq1, acq2) ->
				(-Long.valueOf(acq1.getDir().lastModified()).
				   compareTo(Long.valueOf(acq2.getDir().lastModified()))));

		return jobs;
	}

	/**
	 * The folder name has one-second resolution, so a second call within the same second finds the
	 * folder already exists and returns null. The returned job is a new object, not the instance
	 * placed in the reloaded cache.
	 */
	public CaptureJob createJob(){
		Date date = new Date();
		String dateStr = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(date);
		File folder = new File(this.baseDir + File.separator + "JOB_" + dateStr);

		if (!folder.exists()){
			folder.mkdir();
			this.jobs = loadJobs();
			return new CaptureJob(this.context, this, folder);
		}

		return null;
	}

	/**
	 * The file name is cut at its first dot before comparing, so JOB_a.zip matches the job folder
	 * JOB_a. Returns null when no job matches.
	 */
	public CaptureJob findJob(File file){

		CaptureJob[] jobs = refreshJobs();

		for(int i=0; i<jobs.length; i++)
			if(jobs[i].getDir().getName().equals(file.getName().split("\\.")[0]))
				return jobs[i];

		return null;
	}

	/**
	 * Reloads first, then returns the newest job, or null when the base folder has no subfolders.
	 */
	public CaptureJob getLatestJob(){
		this.jobs = this.loadJobs();
		return this.jobs.length > 0 ? this.jobs[0] : null;
	}

	/**
	 * Unlike loadJobs, this includes plain files, keeps listFiles order, applies no sort and
	 * leaves the cache untouched.
	 */
	public CaptureJob[] listJobs(){
		File[] dirs = baseDir.listFiles();
		if(dirs == null) return new CaptureJob[0];

		CaptureJob[] jobs = new CaptureJob[dirs.length];

		for(int i=0;i<dirs.length;i++) {
			File dir = dirs[i];
			jobs[i] = new CaptureJob(this.context, this, dir);
		}

		return jobs;
	}

	public CaptureJob[] refreshJobs(){
		this.jobs = this.loadJobs();
		return this.jobs;
	}
}
