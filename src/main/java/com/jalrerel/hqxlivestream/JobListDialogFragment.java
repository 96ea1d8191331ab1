/*
 * Presents the job picker that DialogUtils.confirmConnect waits on, in a dialog that back or an
 * outside touch can't close. The view model is created and loaded in onAttach, before onCreateView
 * hands it to the list adapter. Every exit clears DialogUtils.waitingForResponse to release the
 * waiting thread. Choosing a job starts that job, and New job creates and starts an empty
 * timestamp-named job. Cancel also sets DialogUtils.cancelled, so the waiter returns true.
 */
package com.jalrerel.hqxlivestream;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics2.AnalyticsLogger;
import app.bookmark.JobListAdapter;
import app.bookmark.JobListViewModel;
import app.media.AppPreferences;
import app.model.JobInfo;

import com.jalrerel.hqxlivestream.gallery.JobListRecyclerView;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class JobListDialogFragment extends DialogFragment implements JobListAdapter.OnItemClickListener
{
    private static final String TAG = "JobListDialogF";
    public JobListViewModel viewModel;
    private boolean showAll;

    public static JobListDialogFragment newInstance(boolean showAll)
    {
        JobListDialogFragment fragment = new JobListDialogFragment();
        fragment.showAll = showAll;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.job_list_dialog_fragment, container);

        if (requireDialog().getWindow() != null)
        {
            // A transparent window background lets the layout draw its own shape.
            requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Turning off outside touch and back leaves the user only the exits that release
        // confirmConnect.
        requireDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        RecyclerView recyclerView = (JobListRecyclerView) view.findViewById(R.id.job_list_recycler_view);
        recyclerView.setLayoutManager(linearLayoutManager);
        // viewModel is already loaded here because onAttach runs before onCreateView.
        JobListAdapter adapter = new JobListAdapter(viewModel, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        Button button = view.findViewById(R.id.cancel);
        button.setOnClickListener(this::onCancelClicked);

        button = view.findViewById(R.id.button_new_job);
        button.setOnClickListener(this::onNewJobClicked);

        return view;
    }

    private void onCancelClicked(View view)
    {
        cancel();
    }

    /**
     * cancelled is written before waitingForResponse is cleared; the volatile write makes it
     * visible to the polling thread once its loop ends. The shared DialogUtils slot is reset as
     * well.
     */
    private void cancel()
    {
        dismiss();
        DialogUtils.cancelled = true;
        DialogUtils.waitingForResponse = false;
        DialogUtils.dialog = null;
    }

    private void onNewJobClicked(View view)
    {
        createNewJob();
    }

    /**
     * Unlike cancel, this does not set cancelled, so confirmConnect returns false after a new job
     * is made.
     */
    private void createNewJob()
    {
        // remove empty media folders
        for (File media : MyApplication.mediaManager.getMediaDir().listFiles())
        {
            // listFiles returns null for plain files, so only directories with zero entries are
            // deleted, and a failed delete is only logged.
            File[] entries = media.listFiles();
            if (entries != null && entries.length == 0) // an empty dir
            {
                if (!media.delete())
                {
                    Log.d(TAG, "failed to delete a media file");
                }
            }
        }
        // Follows the same start, timestamp and naming steps as the create dialog in DialogUtils,
        // but leaves all text fields empty.
        MyApplication.mediaManager.startJob(getContext(), MyApplication.mediaManager.getJobStore(getContext()).createJob());
        long startTime = DialogUtils.saveTimestamp(getContext());
        Timestamp timestamp = new Timestamp(startTime);
        long createdAndUpdateTime = timestamp.getTime();
        String name = "JOB_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(createdAndUpdateTime);
        JobInfo dbInfo = new JobInfo(name);
        dbInfo.setCustomer("");
        dbInfo.setAddress("");
        dbInfo.setCity("");
        dbInfo.setState("");
        dbInfo.setPostal("");
        dbInfo.setCreatedAt(createdAndUpdateTime);
        dbInfo.setUpdatedAt(createdAndUpdateTime);
        // Coordinates are attached only with fine location permission, and only from the GPS
        // provider's last known fix. With no fix they stay unset, and the job is still inserted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            try
            {
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null)
                {
                    dbInfo.setLongitude(location.getLongitude());
                    dbInfo.setLatitude(location.getLatitude());
                }
            }
            catch (SecurityException ignore)
            {
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.enable_location_permissions_toast), Toast.LENGTH_LONG).show();
            }
        }
        MyApplication.jobManager.insertJob(dbInfo);
        // The wait is released only after the record has been inserted.
        DialogUtils.waitingForResponse = false;
        if (AppPreferences.isAnalyticsEnabled(getContext()))
        {
            AnalyticsLogger.companion.getInstance().logJobCreatedQuickAccess();
        }
        dismiss();
    }

    @Override
    public void onItemClick(View view, int position)
    {
        // The job at the clicked position comes from the view model's loaded list and becomes the
        // current job before the wait is released.
        MyApplication.mediaManager.startJob(getContext(), viewModel.getMedia(position));
        dismiss();
        DialogUtils.waitingForResponse = false;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null)
        {
            // The title feature must be requested before the dialog's content is set, which is why
            // this happens here and not in onCreateView.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The view model is scoped to this fragment and loaded with the attaching context.
        viewModel = ViewModelProviders.of(this).get(JobListViewModel.class);
        viewModel.loadMedia(context);
    }
}
