/*
 * Shows the saved capture jobs as a horizontal strip of cassette cards and keeps one "current" job
 * in a static field that every instance shares. TimelineRecyclerView builds its layout manager,
 * adapter and snap listener in its constructor. The adapter loads the jobs once from the job
 * store, removes duplicates and sorts them oldest first by directory modification time. A card
 * becomes selected either by a tap or when scrolling comes to rest and the card nearest the middle
 * is snapped into place. The selected card is drawn larger with its open, edit and share buttons
 * visible.
 */
package com.jalrerel.hqxlivestream.BottomDrawerFragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.CaptureJob;
import app.media.MediaItem;
import app.model.JobInfo;
import app.share.BaseShareFragment;

import com.jalrerel.hqxlivestream.BaseActivity;
import com.jalrerel.hqxlivestream.DialogUtils;
import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public abstract class SharePagerFragment extends BaseShareFragment {
    /**
     * Class-wide, so every TimelineRecyclerView reads and writes the same job; null until set or
     * until getCurrentJob fills it.
     */
    private static CaptureJob currentJob;


    static CaptureJob getCurrentJob2() {
        return currentJob;
    }

    static void setCurrentJob2(CaptureJob job) {
        SharePagerFragment.currentJob = job;
    }


    /**
     * The view, its adapter and its scroll listener share jobSet, jobList, selectedPosition and
     * centerPosition, so a selection made by a tap or by a snap is what bindJob reads when it
     * expands a card.
     */
    public static class TimelineRecyclerView extends RecyclerView {
        CenteringLayoutManager layoutManager;
        JobAdapter adapter;
        /**
         * Pixel coordinate of this view's middle along the scroll axis, shared by findCenteredView
         * and snapToView so whichever runs first computes it.
         */
        private int centerPosition = 0;
        /**
         * Built by the JobAdapter constructor, so it is non-null once this view has been
         * constructed; its size equals jobList's size because jobList is copied from it.
         */
        private HashSet jobSet;
        /**
         * Adapter positions index into this list, so it must stay in the same order that
         * getItemCount and bindJob rely on.
         */
        private ArrayList jobList;
        /**
         * -1 means no selection has been made yet; getSelectedPosition then falls back to the last
         * card.
         */
        private int selectedPosition = -1;

        public TimelineRecyclerView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // The adapter is created here, and its constructor fills jobSet and jobList before
            // setAdapter is called.
            layoutManager = new CenteringLayoutManager(getContext());
            adapter = new JobAdapter();

            setHasFixedSize(true);
            setItemViewCacheSize(20);
            setDrawingCacheEnabled(true);
            setAdapter(adapter);
            setLayoutManager(layoutManager);
            setBackgroundColor(Color.parseColor("#404040"));
            setOnScrollListener(new SnapScrollListener());
        }

        /**
         * Picks the last index, which after sorting is the most recently modified job; for 5 jobs
         * that is 4, and for an empty store it is -1, so getSelectedJob returns null.
         */
        public void resetSelectedPosition(){
            if(jobSet!=null){
                selectedPosition = jobSet.size()-1;
            }
        }

        /**
         * Falls back to the media manager's job only while the shared field is null; after that
         * the stored job is returned until setCurrentJob replaces it.
         */
        public CaptureJob getCurrentJob(){
            if(getCurrentJob2() == null){
                setCurrentJob(MyApplication.mediaManager.getCurrentJob());
            }
            return getCurrentJob2();
        }

        public void setCurrentJob(CaptureJob job){
            setCurrentJob2(job);
        }

        /**
         * Returns null instead of indexing the list when nothing can be selected, which is the
         * case for an empty job list.
         */
        public CaptureJob getSelectedJob(){
            int position = getSelectedPosition();
            if(position < 0){
                return null;
            }
            return (CaptureJob) jobList.get(position);
        }

        /**
         * Recomputes the fallback on each call while the value is still -1, so it stays -1 while
         * the list is empty.
         */
        public int getSelectedPosition(){
            if(selectedPosition == -1){
                resetSelectedPosition();
            }
            return selectedPosition;
        }


        /**
         * A Custom layout manager with centering stuff
         */
        private class CenteringLayoutManager extends LinearLayoutManager {
            /**
             * Only a positive value overrides the 600 pixel default returned by
             * getExtraLayoutSpace.
             */
            private int preferredExtraSpace = -1;

            CenteringLayoutManager(Context context) {
                super(context);
                B2(LinearLayoutManager.HORIZONTAL);
            }

            /**
             * Half of r0() minus half the cassette width dimension; with r0() at 1080 and a 300 px
             * cassette this gives 540 - 150 = 390, the inset at which a cassette's middle lines up
             * with r0()/2.
             */
            @Override
            public int g0() {
                return r0() /2 - (getContext().getResources().getDimensionPixelOffset(R.dimen.casette_width))/2;
            }

            /**
             * Get the centre offset from the end
             */
            @Override
            public int h0(){
                // Uses the same inset as g0, so the first and last cassettes can both reach the
                // middle.
                return g0();
            }

            /**
             * Pre-Request layout of off-screen elements
             */
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                if (preferredExtraSpace > 0) {
                    return preferredExtraSpace;
                }
                // Without a preferred value, 600 pixels of extra space are requested.
                return 600;
            }
        }


        /**
         * Holds only the inflated cassette view; bindJob looks up each child view again on every
         * bind.
         */
        public class JobViewHolder extends RecyclerView.ViewHolder {

            public JobViewHolder(View itemView) {
                super(itemView);
            }

        }

        private class JobAdapter extends RecyclerView.Adapter {
            public JobAdapter() {
                super();
                // The set drops jobs that compare equal under CaptureJob's equals and hashCode,
                // but it also loses the store's order, so the list is sorted afterwards.
                jobSet = new HashSet<>(Arrays.asList(MyApplication.mediaManager.getJobStore(getContext()).refreshJobs()));
                jobList = new ArrayList(jobSet);
                // Ascending order puts the oldest directory first; directories modified at 100 and
                // 200 end up in that order, and the newest job ends up last.
                Collections.sort(jobList, (obj1, obj2) -> compareByLastModified((CaptureJob) obj1, (CaptureJob) obj2));
            }

            private int compareByLastModified(CaptureJob o1, CaptureJob o2) {
                // Long.compare avoids the overflow that subtracting two timestamps and casting the
                // result to int could cause.
                return Long.compare(o1.getDir().lastModified(), o2.getDir().lastModified());
            }

            /**
             * Click handler for open job button
             */
            private void onOpenJobClick(CaptureJob job, View v){
                // The job is started before it is stored as the shared current job, and only then
                // is l() called.
                MyApplication.mediaManager.startJob(getContext(), job);
                setCurrentJob(job);
                l(); /*Update everything*/
            }

            /**
             * Click handler for casette
             */
            private void onItemClick(int position, View casette) {
                // Recording the position means that on its next bind this card takes the expanded
                // branch and the other cards take the collapsed one.
                w1(position);
                selectedPosition = position;
                l();


            }

            private void onEditJobClick(CaptureJob job, JobInfo jobInfo, View v){
                // jobInfo may be null when no info was found for the job's directory, and it is
                // passed on unchanged.
                DialogUtils.showJobInfoDialog(
                        job,
                        jobInfo,
                        getContext(),
                        dialog -> onDialogDismissed(dialog));
            }

            private void onDialogDismissed(DialogInterface dialog){
                /*Update everything*/
                l();
            }

            private void onShareJobClick(View v){
                // The fragment is looked up by this class's simple name as its tag;
                // findFragmentByTag yields null when no fragment carries that tag.
                androidx.activity.result.d_2.a(((BaseActivity)getContext()).getSupportFragmentManager().findFragmentByTag(SharePagerFragment.class.getSimpleName()));
            }

            /**
             * Returns counts in the order {PTK, IMG, VID}, even though the names are checked in
             * the order PTK, VID, IMG and only the first match counts; files named "PTK_1",
             * "IMG_2" and "VID_3" plus one missing file give {1,1,1}.
             */
            int[] countFiles(CaptureJob job){
                int[] fileCounts = {0,0,0};
                if (job == null){
                    // A null job yields all zeros rather than an exception, and so does a null
                    // item array.
                    return fileCounts;
                }
                MediaItem[] items = job.getMediaFiles(false);
                if (items == null) {
                    return fileCounts;
                }
                for (MediaItem item : items) {
                    File file1 = item.getMainFile();
                    // Items without a main file, or whose file is no longer on disk, are not
                    // counted at all.
                    if (file1 == null || (file1 != null && !file1.exists())){
                        continue;
                    }
                    String key = "PTK";
                    // A name containing both PTK and VID is counted only once, as PTK, because of
                    // the continue.
                    if (file1.getName().contains(key)){
                        fileCounts[0] = fileCounts[0]+1;
                        continue;
                    }
                    key = "VID";
                    if (file1.getName().contains(key)) {
                        fileCounts[2] = fileCounts[2]+1;
                        continue;
                    }
                    key = "IMG";
                    if (file1.getName().contains(key)) {
                        fileCounts[1] = fileCounts[1]+1;
                        continue;
                    }
                }
                // Names that match none of the three keys are left out of every count.
                return fileCounts;
            }

            /**
             * Binds a job casette. The title date format is day of week, day, month, year hour:min.
             */
            public void bindJob(JobViewHolder holder, int position) {
                View itemView = holder.a;
                // Kept in a local so the click lambdas below call this adapter's handlers.
                JobAdapter jobAdapter = this;
                /*setup onclick listeners*/
                itemView.setOnClickListener(v -> jobAdapter.onItemClick(position, v));
                /*finish setup onclick listeners*/
                CaptureJob a = null;
                // The position indexes the same sorted list whose size getItemCount reports.
                a = (CaptureJob) jobList.get(position) ;
                //set card background to selected or deselected
                try {
                    // Jobs are matched by directory path, not by object identity, and against the
                    // media manager's current job rather than the shared field.
                    if (MyApplication.mediaManager.getCurrentJob().getDir().getAbsolutePath().equals(a.getDir().getAbsolutePath())) {
                        itemView.findViewById(R.id.background_layout).setBackground(getContext().getResources().getDrawable(R.drawable.casette_outer_shape_selected));
                    } else {
                        itemView.findViewById(R.id.background_layout).setBackground(getContext().getResources().getDrawable(R.drawable.casette_outer_shape));
                    }
                }
                catch (NullPointerException e){
                    // If there is no current job or no directory, the exception is printed and the
                    // card keeps whatever background it already had.
                    e.printStackTrace();
                }

                /*Get network details*/
                JobInfo jobInfo = null;
                // Device info is keyed by the job directory's name. When none is found, the title
                // and address are cleared.
                jobInfo = MyApplication.jobManager.getJob(a.getDir().getName());
                /*finish getting network details*/
                /*populate title stuff */
                TextView jobTitle = (TextView) itemView.findViewById(R.id.job_title_textview);
                TextView jobAddress = (TextView) itemView.findViewById(R.id.job_address_textview);
                if (jobInfo != null) {
                    // The Date constructor treats getCreatedAt as milliseconds since the epoch,
                    // and the pattern uses the device's default locale.
                    Date date = new Date(jobInfo.getCreatedAt());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.getDefault());
                    String jobDate = simpleDateFormat.format(date.getTime());
                    jobTitle.setText(jobDate);
                    jobAddress.setText(jobInfo.getAddress());
                } else {
                    // RecyclerView reuses views, so without clearing, a job with no info would
                    // show the text left over from another job.
                    jobTitle.setText("");
                    jobAddress.setText("");
                }
                /*finish populating title and address*/
                /*Get file counts from job*/
                TextView ptkCount = (TextView) itemView.findViewById(R.id.phototalk_count_textView);
                TextView imgCount = (TextView) itemView.findViewById(R.id.photo_count_textView) ;
                TextView vidCount =  (TextView) itemView.findViewById(R.id.video_count_textView);
                ImageView ptkImg = (ImageView)itemView.findViewById(R.id.phototalk_count_imageView);
                ImageView imgImg = (ImageView)itemView.findViewById(R.id.photo_count_imageView);
                ImageView vidImg = (ImageView)itemView.findViewById(R.id.video_count_imageView);
                // Indices follow countFiles: 0 for PTK, 1 for IMG and 2 for VID.
                int counts[] = countFiles(a);

                ptkCount.setText(Integer.toString(counts[0]));
                imgCount.setText(Integer.toString(counts[1]));
                vidCount.setText(Integer.toString(counts[2]));
                /*Finish getting file counts*/

                /*Setup onclick listeners*/
                CaptureJob finalA = a;
                ImageView editBtn = (ImageView)itemView.findViewById(R.id.job_edit_button) ;
                JobInfo finalJobInfo = jobInfo;
                editBtn.setOnClickListener((view) -> jobAdapter.onEditJobClick(finalA, finalJobInfo, view));
                ImageView openBtn = (ImageView)itemView.findViewById(R.id.open_job_button);
                openBtn.setOnClickListener((view) -> jobAdapter.onOpenJobClick(finalA,view));
                ImageView downloadBtn = (ImageView)itemView.findViewById(R.id.share_job_button);
                // The share button's listener runs the same fragment lookup as the one used after
                // a snap.
                downloadBtn.setOnClickListener((view) -> jobAdapter.onShareJobClick(view));
                /*Finished setting onclick listeners*/

                /*Setup expanded/collapsed casette and button tray*/
                View buttonLayout = (LinearLayout) itemView.findViewById(R.id.button_tray);
                // Both sizes are read on every bind so that either branch below can apply them.
                int iconSizeLarge = (int)getContext().getResources().getDimensionPixelSize(R.dimen.casette_icon_size);
                int iconSizeSmall = (int)getContext().getResources().getDimensionPixelSize(R.dimen.casette_icon_size_shrunk);

                // Each branch sets the text size, the tray's visibility and all six icon and count
                // sizes, so a reused view never keeps the other branch's state. Selected cards get
                // text at 14 and the large size.
                if (position==selectedPosition){
                    jobTitle.setTextSize(14);
                    jobAddress.setTextSize(14);
                    buttonLayout.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams par = ptkImg.getLayoutParams();
                    par.height = iconSizeLarge;
                    par.width = iconSizeLarge;
                    ptkImg.setLayoutParams(par);
                    ViewGroup.LayoutParams par2 = ptkCount.getLayoutParams();
                    par2.height = iconSizeLarge;
                    par2.width = iconSizeLarge;
                    ptkCount.setLayoutParams(par2);
                    ViewGroup.LayoutParams par3 = imgImg.getLayoutParams();
                    par3.height = iconSizeLarge;
                    par3.width = iconSizeLarge;
                    imgImg.setLayoutParams(par3);
                    ViewGroup.LayoutParams par4 = imgCount.getLayoutParams();
                    par4.height = iconSizeLarge;
                    par4.width = iconSizeLarge;
                    imgCount.setLayoutParams(par4);
                    ViewGroup.LayoutParams par5 = vidImg.getLayoutParams();
                    par5.height = iconSizeLarge;
                    par5.width = iconSizeLarge;
                    vidImg.setLayoutParams(par5);
                    ViewGroup.LayoutParams par6 = vidCount.getLayoutParams();
                    par6.height =iconSizeLarge;
                    par6.width = iconSizeLarge;
                    vidCount.setLayoutParams(par6);
                }
                else{
                    // Unselected cards shrink their text to 10, hide the tray completely with
                    // GONE, and use the smaller icon size.
                    jobTitle.setTextSize(10);
                    jobAddress.setTextSize(10);
                    buttonLayout.setVisibility(View.GONE);
                    ViewGroup.LayoutParams par = ptkImg.getLayoutParams();
                    par.height = iconSizeSmall;
                    par.width = iconSizeSmall;
                    ptkImg.setLayoutParams(par);
                    ViewGroup.LayoutParams par2 = ptkCount.getLayoutParams();
                    par2.height = iconSizeSmall;
                    par2.width = iconSizeSmall;
                    ptkCount.setLayoutParams(par2);
                    ViewGroup.LayoutParams par3 = imgImg.getLayoutParams();
                    par3.height = iconSizeSmall;
                    par3.width = iconSizeSmall;
                    imgImg.setLayoutParams(par3);
                    ViewGroup.LayoutParams par4 = imgCount.getLayoutParams();
                    par4.height = iconSizeSmall;
                    par4.width = iconSizeSmall;
                    imgCount.setLayoutParams(par4);
                    ViewGroup.LayoutParams par5 = vidImg.getLayoutParams();
                    par5.height = iconSizeSmall;
                    par5.width = iconSizeSmall;
                    vidImg.setLayoutParams(par5);
                    ViewGroup.LayoutParams par6 = vidCount.getLayoutParams();
                    par6.height = iconSizeSmall;
                    par6.width = iconSizeSmall;
                    vidCount.setLayoutParams(par6);

                }
                //finished setting up casette size and button tray
            }

            @Override
            public JobViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The context must be an Activity for this cast to work; the parent supplies the
                // layout params, and passing false leaves attaching the view to the RecyclerView.
                View v = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.job_casette, parent , false);
                JobViewHolder holder = new JobViewHolder(v);
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
               // Safe only because onCreateViewHolder always returns a JobViewHolder.
               bindJob((JobViewHolder) holder, position);
            }

            @Override
            public int getItemCount() {
                // Reports no items while the list is null, so nothing is bound before the list
                // exists.
                if (jobList == null){
                    return 0 ;
                }
                return jobList.size();
            }
        }

        @Override
        public boolean d0(int velocityX, int velocityY) {
            // Scales the horizontal velocity by 1.3 before passing it on, truncating to an int, so
            // 1000 becomes 1300; the vertical velocity is unchanged.
            return super.d0((int) (velocityX * 1.3), velocityY);
        }

        /**
         * Snaps only after real movement: dragging or settling clears snapReady, and the next idle
         * state then selects and centers the nearest card.
         */
        private class SnapScrollListener extends RecyclerView.OnScrollListener {
            /**
             * Starts true, so an idle state that follows no movement does nothing.
             */
            private boolean snapReady = true;

            private View findCenteredView(LinearLayoutManager layoutManager) {
                View closestView = null;
                // Computed lazily the same way as in snapToView, whichever of the two runs first.
                if (centerPosition == 0) {
                    centerPosition = layoutManager.o2() == LinearLayoutManager.HORIZONTAL
                            ? (getLeft() + getRight())/2 : (getTop() + getBottom())/2;
                }
                // Walks positions from b2() to d2() and stops at the first child that is farther
                // from the middle than the best one so far; distances 300, 120, 60 and 200 pick
                // the third child.
                int pos = layoutManager.b2();
                int min = 0;
                boolean oddIter = true;
                while (pos <= layoutManager.d2() && oddIter) {
                    View child = layoutManager.D(pos);
                    // Children that are not laid out are skipped without updating min.
                    if (child == null) { pos++; continue; }
                    int center, current;
                    if (layoutManager.o2() == LinearLayoutManager.HORIZONTAL) {
                        center = (child.getLeft() + child.getRight()) / 2;
                    } else {
                        center = (child.getTop() + child.getBottom()) / 2;
                    }
                    current = Math.abs(centerPosition - center);
                    // The first position is always accepted, even though min starts at 0. A tie
                    // with min also replaces the candidate, so the later child wins.
                    if (current > min && pos != layoutManager.b2()) {
                        // moving away from the centre again, stop searching
                        oddIter = false;
                    } else {
                        closestView = child;
                        min = current;
                    }
                    pos++;
                }
                return closestView;
            }

            private void snapToView(View view) {
                if (view == null) return;
                LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                int child;
                // centerPosition is worked out once, when first needed, and then kept; 0 means it
                // has not been computed yet.
                if (centerPosition == 0) {
                    if (layoutManager.o2() == LinearLayoutManager.HORIZONTAL) {
                        int centre = (getLeft() + getRight())/2;
                        centerPosition = centre;
                    } else {
                        centerPosition = (getTop() + getBottom())/2;
                    }
                }
                if (layoutManager.o2() == LinearLayoutManager.HORIZONTAL) {
                    child = (view.getLeft() + view.getRight())/2;
                } else {
                    child = (view.getTop() + view.getBottom())/2;
                }
                // A child whose middle is at 700 with the view's middle at 540 gives 160; a child
                // to the left gives a negative value.
                int scrollDistance = child - centerPosition;
                if (layoutManager.o2() == LinearLayoutManager.HORIZONTAL) {
                    s1(scrollDistance, 0);
                } else {
                    s1(0, scrollDistance);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                super.onScrollStateChanged(recyclerView, state);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Runs only when scrolling comes to rest after a drag or settle, and each movement
                // gets one snap because snapReady is then set back to true.
                if (!snapReady && state == RecyclerView.SCROLL_STATE_IDLE) {
                    View view = findCenteredView(layoutManager);
                    if (view == null) return;
                    // The selection is taken from the outer layout manager before snapping, so
                    // bindJob expands the card the strip comes to rest on.
                    selectedPosition = TimelineRecyclerView.this.layoutManager.k0(view);
                    snapToView(view);
                    snapReady = true;
                    // After the snap, the same fragment lookup as the share button is run, and its
                    // result is passed to d_2.a.
                    androidx.activity.result.d_2.a(((BaseActivity)getContext()).getSupportFragmentManager().findFragmentByTag(SharePagerFragment.class.getSimpleName()));
                }
                // Set after the idle check, so a new drag during a snap re-arms the next snap.
                if (state == RecyclerView.SCROLL_STATE_DRAGGING || state == RecyclerView.SCROLL_STATE_SETTLING)
                    snapReady = false;
            }

            /**
             * Only passes the call on; all snapping is driven by onScrollStateChanged.
             */
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
               super.onScrolled(recyclerView, dx, dy);
            }
        }



    }


}
