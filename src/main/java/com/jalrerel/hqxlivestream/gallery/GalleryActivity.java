/*
 * Hosts the gallery screen: a header with job location, date and a delete control, a sort spinner
 * and button, and a container that switches between an open-job view (GalleryOpenJobFragment), a
 * job timeline (GalleryListFragment) and a share selector. Every fragment placed here shares the
 * one GalleryViewModel scoped to this activity, which holds the current folder and a sort mode.
 * Each header click replaces the container fragment and sets sort mode 0, 1 or 2 to match, and the
 * observed sort-mode data shows or hides the sort controls. Public methods such as updateJobInfo,
 * hideRecycler, showShareSelector and showDeleteDialog let the fragments drive the header,
 * recycler, sharing and deletion.
 */
package com.jalrerel.hqxlivestream.gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.media.CaptureJob;
import app.media.MediaItem;
import app.model.JobInfo;
import app.share.ShareSelectorFragment;

import bluetooth.model.MonitorState;

import com.jalrerel.hqxlivestream.BaseActivity;
import com.jalrerel.hqxlivestream.DialogUtils;
import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

public class GalleryActivity extends BaseActivity implements GalleryOpenJobFragment.SortableGallery {

    TextView closeTextView;
    TextView locationTextView;
    TextView dateTextView;
    TextView removeJobTextView;
    RelativeLayout viewJobLayout;
    RelativeLayout createJobLayout;
    RelativeLayout ccuJobsLayout;
    GalleryViewModel viewModel;
    GalleryRecyclerView galleryRecyclerView;
    RelativeLayout containerLayout;
    SortSpinner sortSpinner;
    Button sortButton;
    /**
     * Sort spinner index restored from saved state in onCreate and reported by getSortOrder; it
     * stays 0 when nothing was restored.
     */
    int spinnerPosition;


    /***
     * 删除当前打开的job
     */
    private void onRemoveJobClick(View v) {
        // Does nothing when no job folder is open; otherwise deletion still waits for confirmation
        // in the dialog.
        if (viewModel.getCurrentFolder() != null) {
            showDeleteDialog(viewModel.getCurrentFolder());
        }
    }

   
    private void hideControls() {
        if (sortSpinner != null) {
            sortSpinner.setVisibility(View.INVISIBLE);
        }
        if (sortButton != null) {
            sortButton.setVisibility(View.INVISIBLE);
        }
    }

   
    private void showControls() {
        if (sortSpinner != null) {
            sortSpinner.setVisibility(View.VISIBLE);
        }
        if (sortButton != null) {
            sortButton.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 处理不同的UI 状态
     */
    private void handleVisibilityState(Integer state) {
        // State 0 hides the sort spinner and button and 1 shows them; any other value, such as the
        // 2 set by showJobList, leaves them as they were. The comparison unboxes state, so it must
        // not be null. runOnUiThread keeps the view changes on the main thread and runs them at
        // once when already there.
        if (state == 0) {
            runOnUiThread(this::hideControls);
        } else if (state == 1) {
            runOnUiThread(this::showControls);
        }
    }

    /***
     * 显示作为打开job的 GalleryFragment
     */
    private void showOpenJobFragment(DialogInterface dialog) {
        // Runs as the cancel listener of the create-job dialog: whichever job is current once the
        // dialog is cancelled becomes the viewed folder. The fragment is pushed on the back stack,
        // so Back returns to the previous view.
        viewModel.setCurrentFolder(MyApplication.mediaManager.getCurrentJob());
        GalleryOpenJobFragment fragment = new GalleryOpenJobFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack("GalleryOpenJobFragment");
        transaction.replace(R.id.container, fragment, "GalleryOpenJobFragment");
        transaction.commit();
        viewModel.setSortMode(1);
    }

    // Newest first
    private static int compareByModified(MediaItem thisFile, MediaItem otherFile) {
        File file = thisFile.getMainFile();
        // Arguments are swapped so later modification times sort first: if this file was modified
        // at 200 and the other at 100, Long.compare(100, 200) returns -1 and this file comes
        // first.
        return Long.compare(otherFile.getMainFile().lastModified(), file.lastModified());
    }

    private void onViewJobClick(View v) {
        showJobListFragment();
    }

   
    private void onCreateJobClick(View v) {
        showCreateJobDialog();
    }

    private void onCcuJobsClick(View v) {
        showJobList();
    }

    private void deleteJob(CaptureJob folder, DialogInterface dialog, int which) {
        // The job directory is removed first. If it was the current job, the manager then starts
        // the first job still listed, or a freshly created one when none remain.
        CaptureJob.deleteFile(folder.getDir());

        if (folder.isCurrent()) {
            if (MyApplication.mediaManager.getJobStore(getActivityContext()).listJobs().length > 0)
                MyApplication.mediaManager.startJob(getActivityContext(), MyApplication.mediaManager.getJobStore(getActivityContext()).listJobs()[0]);
            else {
                MyApplication.mediaManager.startJob(getActivityContext(), MyApplication.mediaManager.getJobStore(getActivityContext()).createJob());
            }
        }

        dialog.dismiss();

        // The open-job view is rebuilt for whichever job is now current. Unlike
        // showOpenJobFragment, this replace is not added to the back stack. The container is
        // addressed through containerLayout, the view found as R.id.container in onCreate.
        viewModel.setCurrentFolder(MyApplication.mediaManager.getCurrentJob());
        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        GalleryOpenJobFragment fragment = new GalleryOpenJobFragment();
        tran.replace(this.containerLayout.getId(), fragment, "GalleryOpenJobFragment");
        tran.commit();
        viewModel.setSortMode(1);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Shows the job timeline with sort mode 2, a value handleVisibilityState neither shows nor
     * hides.
     */
    private void showJobList() {
        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        GalleryListFragment fragment = new GalleryListFragment();
        tran.replace(R.id.container, fragment, "GalleryListFragment");
        tran.commit();

        viewModel.setSortMode(2);
    }

    private void showCreateJobDialog() {
        DialogInterface.OnCancelListener cancelListener = this::showOpenJobFragment;
        DialogUtils.showJobCreateDialog(getFragmentActivity(), cancelListener);
    }

    /**
     * Same timeline as showJobList, but sort mode 0 hides the sort controls.
     */
    private void showJobListFragment() {
        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        GalleryListFragment fragment = new GalleryListFragment();
        tran.replace(R.id.container, fragment, "GalleryListFragment");
        tran.commit();

        viewModel.setSortMode(0);
    }

    /***
     * 设置spinner
     */
    public void setupSpinner(CaptureJob currentFolder, GalleryOpenJobFragment fragment, int sortType) {
        // The spinner is looked up again on every call and replaces the cached field; binding is
        // skipped when the layout has no R.id.spinner.
        SortSpinner spinner = findViewById(R.id.spinner);
        sortSpinner = spinner;
        if (sortSpinner != null) {
            sortSpinner.bind(currentFolder, fragment, sortType);
        }
    }

    @Override
    public int getSortOrder() {
        return this.spinnerPosition;
    }

    /***
     * 显示share选择器
     */
    public void showShareSelector(CaptureJob folder, MediaItem item, boolean isSequence) {
        Fragment fragment = new ShareSelectorFragment();

        Bundle args = new Bundle();
        MediaItem[] childFiles = folder.getMediaFiles(false);

        args.putBoolean("ShareAll", isSequence);
        args.putString("JobPath", folder.getDir().getAbsolutePath());

        // Without an item, or when the job lists no media, only ShareAll and JobPath are passed.
        if (item != null) {
            if (childFiles != null) {
                try {
                    int position = 0;
                    // Files are ordered newest first so Position indexes that same ordering. The
                    // match is by main file name, and position stays 0 when no name matches.
                    Arrays.sort(childFiles, GalleryActivity::compareByModified);
                    for (int i = 0; i < childFiles.length; i++) {
                        if (childFiles[i].getMainFile().getName().equals(item.getMainFile().getName())) {
                            Log.i("GalleryFragment", "SharePosition: " + i);
                            position = i;
                            break;
                        }
                    }

                    // Item types 1 and 2 are passed on as Type 1, and every other type as Type 0.
                    if (item.getType() == 1 || item.getType() == 2) {
                        args.putInt("Position", position);
                        args.putInt("Type", 1);
                    } else {
                        args.putInt("Position", position);
                        args.putInt("Type", 0);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                }
            }
        }

        fragment.setArguments(args);

        //  显示share selector
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, "ShareSelectorFragment")
                .addToBackStack("ShareSelectorFragment")
                .commit();
    }


    /***
     * 显示删除对话框
     */
    public void showDeleteDialog(CaptureJob folder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
        builder.setTitle(getActivityContext().getResources().getString(R.string.delete_first_title));
        builder.setMessage(getActivityContext().getResources().getString(R.string.delete_job_message));
        // Only the positive button deletes; the negative one just closes the dialog.
        builder.setPositiveButton(getActivityContext().getResources().getString(R.string.yes), (dialog, which) -> deleteJob(folder, dialog, which));
        builder.setNegativeButton(getActivityContext().getResources().getString(R.string.no), GalleryActivity::dismissDialog);
        builder.show();
    }

    /***
     * 更新job信息
     */
    public void updateJobInfo(boolean isOpenJob, CaptureJob thisFolder) {
        if (thisFolder != null) {
            // Job details are looked up by the directory's name; when none are found, the location
            // and date texts keep their previous content.
            JobInfo deviceInfo = MyApplication.jobManager.getJob(thisFolder.getDir().getName());
            if (deviceInfo != null) {
                // Formats the creation time as weekday, day, month, year and 24-hour time in the
                // device locale.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.getDefault());
                String date = sdf.format(Long.valueOf(deviceInfo.getCreatedAt()));

                this.locationTextView.setText(deviceInfo.getAddress());
                this.dateTextView.setText(date);
            }
        }

        // Visibility follows isOpenJob even when no folder or job info was given, which is how
        // GalleryListFragment hides the header with updateJobInfo(false, null).
        if (isOpenJob) {
            this.locationTextView.setVisibility(View.VISIBLE);
            this.dateTextView.setVisibility(View.VISIBLE);
            this.removeJobTextView.setVisibility(View.VISIBLE);
        } else {
            this.locationTextView.setVisibility(View.INVISIBLE);
            this.dateTextView.setVisibility(View.INVISIBLE);
            this.removeJobTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_gallery);

        // stauts bars相关
        initNotificationBar();
        if (savedInstanceState != null) {
            this.spinnerPosition = savedInstanceState.getInt("SpinnerPosition");
        }

        //  关闭gallery
        closeTextView = findViewById(R.id.close_textView);
        closeTextView.setOnClickListener(this::finishOnClose);

        locationTextView = findViewById(R.id.location_textView);
        dateTextView = findViewById(R.id.date_textView);
        removeJobTextView = findViewById(R.id.remove_job_textview);
        removeJobTextView.setOnClickListener(this::onRemoveJobClick);

        viewJobLayout = findViewById(R.id.viewJob_layout);
        viewJobLayout.setOnClickListener(this::onViewJobClick);

        createJobLayout = findViewById(R.id.createJob_layout);
        createJobLayout.setOnClickListener(this::onCreateJobClick);

        ccuJobsLayout = findViewById(R.id.ccuJobs_layout);
        TextView ccuJobsTextView = ccuJobsLayout.findViewById(R.id.ccuJobs_textView);
        ccuJobsTextView.setText(getString(R.string.ccu_jobs, MonitorState.Companion.getModel().getShortName()));
        ccuJobsLayout.setOnClickListener(this::onCcuJobsClick);

        // isCcuJobsVisible returns false here, so the row is GONE and takes no space.
        if (isCcuJobsVisible()) {
            ccuJobsLayout.setVisibility(View.VISIBLE);
        } else {
            ccuJobsLayout.setVisibility(View.GONE);
        }

        containerLayout = findViewById(R.id.container);
        sortButton = findViewById(R.id.sort_button);

        // The view model is scoped to this activity, so a fragment that requests GalleryViewModel
        // from this activity receives the same instance.
        viewModel = ViewModelProviders.of(this).get(GalleryViewModel.class);
        viewModel.loadFolders(getActivityContext());

        try {
            sortSpinner = findViewById(R.id.spinner);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A fragment is placed only on a fresh start; after recreation the fragment manager
        // restores the previous one. commitNow attaches it before onCreate continues. With a
        // current job the open-job view gets sort mode 1, otherwise the timeline gets mode 0.
        if (savedInstanceState == null) {
            if (MyApplication.mediaManager.getCurrentJob() != null) {
                viewModel.setCurrentFolder(MyApplication.mediaManager.getCurrentJob());

                FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
                GalleryOpenJobFragment fragment = new GalleryOpenJobFragment();
                tran.replace(R.id.container, fragment, "GalleryOpenJobFragment");
                tran.commitNow();

                viewModel.setSortMode(1);
            } else {
                FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
                GalleryListFragment fragment = new GalleryListFragment();
                tran.replace(R.id.container, fragment, "GalleryListFragment");
                tran.commitNow();
                viewModel.setSortMode(0);
            }
        }

        // Observed with this activity as lifecycle owner; each sort-mode value then goes through
        // handleVisibilityState.
        viewModel.getSortModeData().observe(this, this::handleVisibilityState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The activity's spinner takes precedence; otherwise the position comes from the open-job
        // fragment's own spinner. If neither exists, no key is written and onCreate later restores
        // 0.
        if (sortSpinner != null) {
            outState.putInt("SpinnerPosition", sortSpinner.getSelectedItemPosition());
        } else {
            GalleryOpenJobFragment fragment = (GalleryOpenJobFragment) getSupportFragmentManager().findFragmentByTag("GalleryOpenJobFragment");
            if (fragment != null) {
                if (fragment.sortSpinner != null) {
                    outState.putInt("SpinnerPosition", fragment.sortSpinner.getSelectedItemPosition());
                }
            }
        }
    }

    public boolean isCcuJobsVisible() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void finishOnClose(View v) {
        finish();
    }

    public void showRecycler(CaptureJob currentFolder, GalleryOpenJobFragment fragment) {
        // The recycler is looked up on each call and kept in the field so hideRecycler can reach
        // it; hideRecycler does nothing before the first showRecycler.
        galleryRecyclerView = findViewById(R.id.gallery_recyclerView);
        galleryRecyclerView.setVisibility(View.VISIBLE);
        galleryRecyclerView.setLayoutManager(new VerticalLayoutManager(this));
        galleryRecyclerView.setup(currentFolder, fragment);
    }

    public void hideRecycler() {
        if (galleryRecyclerView != null) {
            galleryRecyclerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * LinearLayoutManager fixed to vertical scrolling.
     */
    private class VerticalLayoutManager extends LinearLayoutManager {
        /**
         * Creates a vertical LinearLayoutManager
         *
         * @param context Current context, will be used to access resources.
         */
        private VerticalLayoutManager(Context context) {
            super(context);
            this.setOrientation(LinearLayoutManager.VERTICAL);
        }
    }
}
