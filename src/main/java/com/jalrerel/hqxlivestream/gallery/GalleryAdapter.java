/*
 * Binds capture jobs to job cards in a RecyclerView, in one of two ways chosen by the view model's
 * sort mode. Mode 0 reads local CaptureJob folders and counts their files on disk, and mode 2
 * reads entries of the view model's JSON job array. Each bind fills the title, summary and three
 * counts (photo talks, images, videos) and attaches click handlers that open, share, delete, edit
 * or toggle a job. The adapter observes the job array and redraws on each update. Deleting,
 * toggling and dismissing the edit dialog also redraw, since a card's look depends on which job
 * the media manager has active.
 */
package com.jalrerel.hqxlivestream.gallery;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrerel.hqxlivestream.DialogUtils;
import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;
import com.jalrerel.hqxlivestream.ReelCommand.BaseCommand;

import app.media.CaptureJob;
import app.media.MediaItem;
import app.model.JobInfo;
import app.share.BaseViewHolder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Request;

public class GalleryAdapter extends RecyclerView.Adapter
{
    /**
     * Compared against viewModel.getSortMode(). bindJob handles only modeLocal and modeRemote, so
     * any other mode leaves a card with empty text and zero counts.
     */
    private final int modeLocal = 0;
    private final int modeAll = 1;
    private final int modeRemote = 2;

    private GalleryViewModel viewModel;
    /**
     * Held weakly so the adapter does not keep the context alive; openRemoteJob returns early once
     * it has been cleared.
     */
    private WeakReference contextRef;

    public GalleryAdapter(Context context, GalleryViewModel vm)
    {
        viewModel = vm;
        contextRef = new WeakReference(context);
        // The context is cast to FragmentActivity to serve as the observer's owner, so passing any
        // other kind of context throws ClassCastException here.
        vm.jobArray.observe((FragmentActivity)(context),  json -> onJobsLoaded((JSONArray) json));

    }

    /**
     * Fills slots in the order bindJob shows them: 0 photo talks, 1 images, 2 videos plus
     * autologs. A missing key stops filling at that point and leaves the later slots at 0. For
     * example, a missing "photoTalks" keeps the image count but leaves photo talks and videos at
     * 0.
     */
    private int[] parseMediaCounts(JSONObject mediaCountsChild){

        int[] IDs = new int[3];
        try {
            IDs[1] = mediaCountsChild.getInt("images");
            IDs[0] = mediaCountsChild.getInt("photoTalks");
            IDs[2] = mediaCountsChild.getInt("videos") + mediaCountsChild.getInt("autologs");
        }catch(JSONException e){
            e.printStackTrace();
        }
        return IDs;
    }

    /**
     * Counts by file name in the same slot order as parseMediaCounts. PTK is tested first, so a
     * name holding both PTK and VID counts as a photo talk. Null or absent files, and names
     * matching no tag, are skipped. A null job or null media array gives all zeros.
     */
    private int[] countMediaFiles(CaptureJob job)
    {
        int[] counts = new int[3];

        if(job == null)
            return counts;
        MediaItem[] mediaArray = job.getMediaFiles(false);

        if(mediaArray == null)
            return counts;

        for(MediaItem item: mediaArray)
        {
            File sessionFile = item.getMainFile();

            if(sessionFile != null && sessionFile.exists())
            {
                if(sessionFile.getName().contains("PTK"))
                    counts[0]++;
                else if(sessionFile.getName().contains("VID"))
                    counts[2]++;
                else if(sessionFile.getName().contains("IMG"))
                    counts[1]++;
            }
        }
        return counts;
    }

    private void openJobFragment(JobViewHolder jobViewHolder, View view, View view2)
    {
        // Read at click time rather than bind time, so the job matches the card's current position
        // after the list changes.
        int jobposition = jobViewHolder.getAdapterPosition();
        CaptureJob job = viewModel.getFolderAt(jobposition);
        viewModel.setCurrentFolder(job);

        GalleryOpenJobFragment moprnjnb = new GalleryOpenJobFragment();
        ((GalleryActivity)view.getContext()).getSupportFragmentManager().beginTransaction().replace(R.id.container, moprnjnb, "GalleryOpenJobFragment").commit();

        // The sort mode is switched only after the fragment transaction is committed.
        viewModel.setSortMode(1);
    }

    private static void onToggleClicked(View view)
    {

    }

    private static void onShareClicked(View view)
    {

    }

    /**
     * The view's context must be a GalleryActivity for this cast to hold.
     */
    private static void openJobDetails(View view, CaptureJob job, View view2)
    {
        ((GalleryActivity)view.getContext()).showShareSelector(job, null, true);
    }

    private static void onDeleteClicked(View view)
    {

    }

    private static void onCancelDelete(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
    }

    private void toggleJob(CaptureJob job, View view, View view2)
    {
        // Jobs are matched by absolute directory path. Tapping the active job closes it, and
        // tapping any other job starts it.
        if(MyApplication.mediaManager.isActive() && MyApplication.mediaManager.getCurrentJob().getDir().getAbsolutePath().equals(job.getDir().getAbsolutePath()))
            MyApplication.mediaManager.deactivate();
        else
            MyApplication.mediaManager.startJob(view.getContext(), job);

        // Redraws every card so that the previously selected card also loses its selected state.
        notifyDataSetChanged();
    }

    /**
     * Sends a GET JobCommand with the job id and an empty query, stores the job's JSON in the view
     * model, switches to sort mode 3 and opens the job fragment. The fragment is shown right after
     * sending, without waiting for the command's reply.
     */
    private void openRemoteJob(String jobID, JSONObject jObject, View view, View view2)
    {

        if(contextRef.get() == null)
            return;

        Bundle bundle = new Bundle();
        bundle = new Bundle();
        bundle.putString("Key_Query", "");
        bundle.putString("jobID", jobID);

        AuthCommand command = new AuthCommand((Context)contextRef.get());
        command.sendCommand("JobCommand", Request.Method.GET, BaseCommand.wrapBundle(bundle));
        viewModel.setJobObject(jObject);
        viewModel.setSortMode(3);

        GalleryOpenJobFragment moprnjnb = new GalleryOpenJobFragment();
        ((GalleryActivity)view.getContext()).getSupportFragmentManager().beginTransaction().replace(R.id.container, moprnjnb, "GalleryOpenJobFragment").commit();
    }

    private void onDeleteJobClicked(CaptureJob job, View view)
    {
        showDeleteDialog(view.getContext(), job);
    }

    /**
     * Only the Yes button reaches deleteJob; No just dismisses the dialog.
     */
    private void showDeleteDialog(Context context, CaptureJob job)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.delete_first_title));
        builder.setMessage(context.getResources().getString(R.string.delete_job_message));
        builder.setPositiveButton(context.getResources().getString(R.string.yes),
                (dialogInterface, i) -> deleteJob(job, context, dialogInterface, i));
        builder.setNegativeButton(context.getResources().getString(R.string.no), (dialogInterface, i) -> onCancelDelete(dialogInterface, i));
        builder.show();
    }

    /**
     * Removes the directory from disk first. If that job was current, it starts the first job from
     * a fresh refresh of the store, or a newly created one when none remain, so the media manager
     * still has a job to work in.
     */
    private void deleteJob(CaptureJob job, Context context, DialogInterface dialogInterface, int i)
    {
        CaptureJob.deleteFile(job.getDir());

        if(job.isCurrent())
        {
            // The deleted job was open: open another job instead
            if(MyApplication.mediaManager.getJobStore(context).refreshJobs().length>0)
                MyApplication.mediaManager.startJob(context, MyApplication.mediaManager.getJobStore(context).refreshJobs()[0]);
            else
                MyApplication.mediaManager.startJob(context, MyApplication.mediaManager.getJobStore(context).createJob());

        }

        // The view model is updated before the redraw, so getItemCount already reflects the
        // removal.
        viewModel.removeFolder(job);
        notifyDataSetChanged();
        dialogInterface.dismiss();
    }

    private void editJob(CaptureJob job, JobInfo jobInfo, View view, View view2)
    {
        // The dismiss callback redraws the list so edited job details appear on the card.
        DialogUtils.showJobInfoDialog(job, jobInfo, view.getContext(), dialog -> onJobInfoDismissed(dialog));
    }

    private void onJobInfoDismissed(DialogInterface dialogInterface)
    {
        notifyDataSetChanged();
    }

    @Override
    public JobViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.job_casette, viewGroup, false);
        return new JobViewHolder(view);
    }

    /**
     * Listeners are set again on every bind because holders are recycled across positions and
     * would otherwise keep the handlers of an earlier job.
     */
    public void bindJob(JobViewHolder jobViewHolder, int i)
    {
        View view = jobViewHolder.itemView;

        String title = "";
        String summary = "";

        int[] mediaIDs = new int[3];

        if(viewModel.getSortMode() == modeLocal)
        {
            CaptureJob job = viewModel.getFolderAt(i);
            // Looked up by the directory name. When this is null, the title and summary stay
            // empty, while the counts are still shown.
            JobInfo jobInfo = MyApplication.jobManager.getJob(job.getDir().getName());

            try
            {
                // A null current job or directory throws and is caught below, which leaves the
                // card in whatever state it was last drawn in.
                if (!MyApplication.mediaManager.isActive())
                    showDefaultState(view, jobViewHolder);
                else if (MyApplication.mediaManager.getCurrentJob().getDir().getAbsolutePath().equals(job.getDir().getAbsolutePath()))
                    showSelectedState(view, jobViewHolder);
                else
                    showDefaultState(view, jobViewHolder);
            }catch(NullPointerException n)
            {
                n.printStackTrace();
            }

            if(jobInfo != null)
            {
                String format = "EEE, d MMM yyyy HH:mm";
                final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
                // The title is the directory's last-modified time in the default locale: weekday,
                // day, month, year and 24-hour time.
                title = sdf.format(new Date(job.getDir().lastModified()));
            }

            mediaIDs = countMediaFiles(job);
            summary = jobInfo != null ? jobInfo.getAddress() : "";

            jobViewHolder.titleLayout.setOnClickListener(v-> openJobFragment(jobViewHolder, view, v));
            jobViewHolder.shareButton.setOnClickListener(v-> openJobDetails(view, job, v));
            jobViewHolder.deleteButton.setOnClickListener(v-> onDeleteJobClicked(job, v));
            jobViewHolder.editButton.setOnClickListener(v-> editJob(job, jobInfo, view, v));
            jobViewHolder.openButton.setOnClickListener(v-> toggleJob(job, view, v));

        } else if(viewModel.getSortMode() == modeRemote) {
            int mediaId = i;
            String jobID = "";
            JSONObject obj = null;

            // Position i indexes the same array the constructor observes, so getCount must match
            // its length in this mode.
            JSONArray arr = (JSONArray) viewModel.jobArray.getValue();

            try
            {
                // Keys are read in order: id, mediaCounts, then name. A failure keeps the values
                // read so far; for example, a missing name leaves the title empty while the counts
                // still show.
                obj = arr.getJSONObject(mediaId);
                jobID = obj.getString("id");
                summary = "";
                mediaIDs = parseMediaCounts(obj.getJSONObject("mediaCounts"));
                title = obj.getString("name");
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            // Remote jobs are always drawn unselected.
            showDefaultState(view, jobViewHolder);
            // Copied into effectively final locals so the click lambda can capture them.
            String finalJobID = jobID;
            JSONObject finalObj = obj;
            jobViewHolder.titleLayout.setOnClickListener(v-> openRemoteJob(finalJobID, finalObj, view, v));
            jobViewHolder.shareButton.setOnClickListener(v-> onShareClicked( v));
            jobViewHolder.deleteButton.setOnClickListener(v-> onDeleteClicked(v));
            jobViewHolder.editButton.setOnClickListener(v-> onEditClicked(v));
            jobViewHolder.openButton.setOnClickListener(v-> onToggleClicked(v));

        }

        jobViewHolder.titleText.setText(title);
        jobViewHolder.addressText.setText(summary);
        jobViewHolder.phototalkCountText.setText(Integer.toString(mediaIDs[0]));
        jobViewHolder.photoCountText.setText(Integer.toString(mediaIDs[1]));
        jobViewHolder.videoCountText.setText(Integer.toString(mediaIDs[2]));
    }

    private static void onEditClicked(View view)
    {

    }

    public void showDefaultState(View view, JobViewHolder jobViewHolder)
    {
        // Mirrors showSelectedState on the same three views, so a recycled card that was selected
        // is fully reset.
        jobViewHolder.backgroundLayout.setBackground(view.getContext().getResources().getDrawable(R.drawable.casette_outer_shape));
        jobViewHolder.openCloseText.setText(view.getResources().getString(R.string.job_select_builder_title));
        jobViewHolder.openButton.setImageDrawable(view.getResources().getDrawable(R.drawable.gallery_button));
    }

    private void showSelectedState(View view, JobViewHolder jobViewHolder)
    {
        jobViewHolder.backgroundLayout.setBackground(view.getContext().getResources().getDrawable(R.drawable.casette_outer_shape_selected));
        jobViewHolder.openCloseText.setText(view.getResources().getString(R.string.close));
        jobViewHolder.openButton.setImageDrawable(view.getResources().getDrawable(R.drawable.gallery_close_button));
    }

    @Override
    public int getItemCount()
    {
        // Must agree with what bindJob indexes: folders in local mode, the JSON array in remote
        // mode.
        return viewModel.getCount();
    }

    private void onJobsLoaded(JSONArray json)
    {
        // The array is not kept here; bindJob reads it again from the view model.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
    {
        // Every holder comes from onCreateViewHolder, so this cast holds.
        bindJob((JobViewHolder) viewHolder, i);
    }

    /**
     * Looks up the card's views once per inflated layout, so binding does not search the view tree
     * each time.
     */
    class JobViewHolder extends BaseViewHolder
    {
        TextView openCloseText, titleText, addressText, phototalkCountText, photoCountText, videoCountText;
        ImageView openButton, shareButton, deleteButton , editButton, phototalkIcon, photoIcon, videoIcon;
        RelativeLayout backgroundLayout;
        LinearLayout titleLayout;

        JobViewHolder(View view)
        {
            super(view);

            openCloseText = (TextView)view.findViewById(R.id.openClose_textView);
            openButton = (ImageView)view.findViewById(R.id.open_job_button);
            backgroundLayout = (RelativeLayout)view.findViewById(R.id.background_layout);
            titleLayout = (LinearLayout)view.findViewById(R.id.title_layout);
            titleText = (TextView)view.findViewById(R.id.job_title_textview);
            addressText = (TextView)view.findViewById(R.id.job_address_textview);
            phototalkCountText = (TextView)view.findViewById(R.id.phototalk_count_textView);
            photoCountText = (TextView)view.findViewById(R.id.photo_count_textView);
            videoCountText = (TextView)view.findViewById(R.id.video_count_textView);
            phototalkIcon = (ImageView)view.findViewById(R.id.phototalk_count_imageView);
            photoIcon = (ImageView)view.findViewById(R.id.photo_count_imageView);
            videoIcon = (ImageView)view.findViewById(R.id.video_count_imageView);
            editButton = (ImageView)view.findViewById(R.id.job_edit_button);
            shareButton = (ImageView)view.findViewById(R.id.share_job_button);
            deleteButton = (ImageView)view.findViewById(R.id.delete_job_button);
        }
    }
}
