/*
 * Coordinates photo, video and talk captures from the native camera, the livestream, bookmarks and
 * a second capture started from review, through one controller bound to the current activity.
 * startRecording or onRecordTapped first gets output files from MediaFileUtils.exportMedia or a
 * camera fragment. The async callback then builds a MuxerWrapper, hands it to the source
 * fragment's toggleRecording and moves state forward, while pauseRecording, resumeRecording and
 * returnToMainControl suspend or stop it. The fields state, source, recordMode, files and
 * pendingFiles are shared by every path, and a stop or delete acts on whatever source was set when
 * recording began. The show methods are reached only through runUiAction, which posts them to the
 * UI thread.
 */
package app.recording;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import app.analytics2.AnalyticsLogger;
import app.bookmark.BookmarkFragment;
import connection.ConnectionViewModel;
import control.ControlViewModel;
import app.control.VideoControlFragment;
import app.media.AppPreferences;
import app.media.MediaFileUtils;
import app.media.MediaItem;

import com.jalrerel.hqxlivestream.DialogUtils;
import com.jalrerel.hqxlivestream.FullscreenActivity;
import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.NativeCameraFragment;
import com.jalrerel.hqxlivestream.OsdDrawingFragment;
import com.jalrerel.hqxlivestream.OsdFragment;
import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;
import com.jalrerel.hqxlivestream.gallery.BookmarkActivity;

import java.io.File;
import java.lang.ref.WeakReference;

import livestream.LivestreamFragment;

public class RecordingController {
    /**
     * The single shared controller; getInstance replaces it when a different live activity asks
     * for it.
     */
    private static RecordingController instance;
    /**
     * Held weakly so the controller does not keep a finished activity alive; most methods
     * dereference it without a null check, so they expect the activity to still exist.
     */
    private static WeakReference activityRef;
    private static ConnectionViewModel viewModel;
    /**
     * Built anew for each recording over the chosen files; isStateBusy treats a muxer whose
     * getState() is not 3 as still working.
     */
    private MuxerWrapper muxer;

    /**
     * Output files of the current capture; the delete paths use entries 0 and 1 and their parent
     * folders, while renaming and analytics read entry 0.
     */
    private File[] files;
    /**
     * The files of the capture under review, set aside while a source-3 capture runs;
     * returnToMainControl swaps them with files when that capture stops.
     */
    private File[] pendingFiles;

    /**
     * Active producer: 0 native camera, 1 livestream, 2 bookmark, 3 a second capture started from
     * review, -1 after a reset.
     */
    private int source;
    // 0 starting, 1 recording, 2 idle, 3 paused, 4 reviewing
    private int state;
    /**
     * 1 is the video path (muxer flag false, video controls) and 2 the talk path (muxer flag true,
     * talk controls); -1 after a reset.
     */
    private int recordMode;

    private boolean stopped;

    /**
     * Starts idle; it also rebinds the static activity reference, so every static UI helper then
     * targets this activity.
     */
    private RecordingController(FragmentActivity activity) {
        activityRef = new WeakReference(activity);
        this.state = 2;
        this.stopped = false;
    }

    /**
     * Package-level bridge so UiRefreshThread can reach the private runUiAction.
     */
    static void runUiActionFor(RecordingController controller, int mode) { controller.runUiAction(mode); }

    /**
     * Looks up ControlViewModel for the current activity, then posts the matching screen change to
     * the UI thread: 0 talk controls, 1 video controls, 2 livestream only, 3 bookmark controls, 4
     * camera controls, 5 full livestream controls, 7 flash. Any other value, such as 6, does
     * nothing.
     */
    private void runUiAction(int uiMode) {

        final ControlViewModel controls = ViewModelProviders.of((FragmentActivity) (activityRef.get())).get(ControlViewModel.class);

        switch (uiMode)
        {
            case 0:
                ((FragmentActivity) activityRef.get()).runOnUiThread(() -> showPTalkControls(controls));
                break;
            case 1:
                ((FragmentActivity) activityRef.get()).runOnUiThread(() -> showVideoControlFragment(controls));
                break;
            case 2:
                ((FragmentActivity) activityRef.get()).runOnUiThread(() -> showLivestreamOnly(controls));
                break;
            case 3:
                ((FragmentActivity) activityRef.get()).runOnUiThread(() -> showBookmarkControls(controls));
                break;
            case 4:
                ((FragmentActivity) activityRef.get()).runOnUiThread(() -> showCameraControls(controls));
                break;
            case 5:
                ((FragmentActivity) activityRef.get()).runOnUiThread(() -> showLivestreamControls(controls));
                break;
            case 7:
                ((FragmentActivity) activityRef.get()).runOnUiThread(() -> resetVideoControls());
                break;
        }
    }

    /**
     * Idle tap on the livestream. With no files yet, it asks exportMedia (mode 0) for them and
     * continues in onLivestreamFilesPicked; with files left from a review, it saves the snapshot
     * into them at once. Camera controls are shown straight away in both cases, before the async
     * pick returns.
     */
    private void openLivestreamPlayback() {

        LivestreamFragment livestreamFragment = (LivestreamFragment)((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("LivestreamFragment");
        if(livestreamFragment == null) return;

        if(this.files == null) MediaFileUtils.exportMedia((Activity) activityRef.get(), 0, (File[] fs) -> onLivestreamFilesPicked(livestreamFragment, fs));
        else livestreamFragment.saveSnapshot(true, files);

        runUiAction(4);
    }

    /**
     * Native counterpart: the fragment captures the photo itself and reports the files to
     * onNativeFilesPicked, and camera controls are shown without waiting.
     */
    private void openNativePlayback() {

        NativeCameraFragment nativeCameraFragment = (NativeCameraFragment)((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("NativeCameraFragment");
        if(nativeCameraFragment == null) return;

        nativeCameraFragment.capturePhotoWithProgress(nfs -> onNativeFilesPicked(nfs));

        runUiAction(4);
    }

    /**
     * Returns the shared controller for fa. If the old activity was collected, the reference is
     * rebound to fa and the existing instance is kept. If a different live activity is held, a new
     * instance replaces the old one and fetches fa's ConnectionViewModel.
     */
    public static RecordingController getInstance(FragmentActivity fa) {

        if(activityRef == null || activityRef.get() == null) activityRef = new WeakReference(fa);

        if(instance == null || !((FragmentActivity)(RecordingController.activityRef.get())).equals(fa)) {
            instance = new RecordingController(fa);
            viewModel = ViewModelProviders.of(fa).get(ConnectionViewModel.class);
        }

        return instance;
    }

    /**
     * Returns true after showing the guided-access dialog when legacy mode is on, which tells the
     * caller to stop; false lets it go on.
     */
    private boolean requestPermissionIfMissing() {

        if(AppPreferences.isLegacyMode((Context) activityRef.get())) {
            DialogUtils.showGuidedAccessDialog((Activity) activityRef.get());
            return true;
        }

        return false;
    }

    /**
     * Guards startRecording. While reviewing (4), only a muxer still working blocks a new start.
     * In every other state the controller must be idle (2) and the muxer finished or absent.
     * Example: state 4 with muxer state 3 gives false, so a second capture may begin; state 1
     * gives true whatever the muxer reports.
     */
    private boolean isStateBusy() {
        final boolean muxerBusy = this.muxer != null && (this.muxer.getState() != 3);
        if (this.state == 4) return muxerBusy;
        return this.state != 2 || muxerBusy;
    }

    /**
     * Callback of the livestream pick. A null array means no files were obtained and ends the
     * session through finishRecordingSession; otherwise the controller enters review (4) and saves
     * the snapshot into the new files.
     */
    private void onLivestreamFilesPicked(LivestreamFragment livestream, File[] fs) {

        if(fs == null) {
            finishRecordingSession();
            return;
        }

        state = 4;
        files = fs;
        livestream.saveSnapshot(true, files);
    }

    /**
     * Native version of the callback above; it stores the files and enters review without a
     * snapshot call.
     */
    private void onNativeFilesPicked(File[] fs) {

        if(fs == null) {
            finishRecordingSession();
            return;
        }
        state = 4;
        files = fs;
    }

    /**
     * The four Keep handlers only close their dialog, so files, state and source stay as they
     * were.
     */
    private static void dismissRecordingDialog(DialogInterface dialog, int which) { dialog.dismiss(); }
    private static void dismissLivestreamDialog(DialogInterface dialog, int which) { dialog.dismiss(); }
    private static void dismissNativeDialog(DialogInterface dialog, int which) { dialog.dismiss(); }
    private static void dismissPendingDialog(DialogInterface dialog, int which) { dialog.dismiss(); }

    /**
     * Delete action of showDiscardDialog. It removes both files, their media items and the
     * database entry keyed by the first file's folder, and drops both file references. It then
     * restores the full livestream controls even when there was nothing to delete.
     */
    private void deleteBothRecordings(DialogInterface dialog, int which) {
        if(files != null) {
            files[0].delete();
            files[1].delete();
            MediaItem.deleteItem((Context) (activityRef.get()), files[0].getParentFile());
            MediaItem.deleteItem((Context) (activityRef.get()), files[1].getParentFile());
            MyApplication.mediaDatabase.deleteMediaForFile(files[0].getParentFile());
            files = null;
            pendingFiles = null;
        }
        runUiAction(5);
    }

    /**
     * Stops the native recording first with isDeleting true, which leaves files set so they can be
     * removed below. Only the first file's delete result is logged. The next screen depends on the
     * state left after that stop: 1 shows livestream only, 4 shows the full livestream controls,
     * and any other state shows nothing.
     */
    private void deleteNativeRecording(DialogInterface dialog, int which) {

        returnToMainControl(true);

        boolean result = false;
        if(files != null) {
            final File f = files[0].getParentFile();
            result = files[0].delete();
            MediaItem.deleteItem((Context) activityRef.get(), f);
            final File f2 = files[1].getParentFile();
            files[1].delete();
            MediaItem.deleteItem((Context) activityRef.get(), f2);
            MyApplication.mediaDatabase.deleteMediaForFile(files[0].getParentFile());
            files = null;
        }

        if(!result) Log.d("MediaRecorder", "file not deleted.");

        switch(state)
        {
            case 1:
                runUiAction(2);
                break;
            case 4:
                runUiAction(5);
                break;
        }
    }

    /**
     * Livestream variant. After stopping, it sends message 5 to sseHandler through
     * dispatchMessage, which handles it synchronously on this thread, then deletes the files the
     * same way.
     */
    private void deleteLivestreamRecording(DialogInterface dialog, int which) {

        returnToMainControl(true);

        Message vlcFinish = FullscreenActivity.sseHandler.obtainMessage(5);
        FullscreenActivity.sseHandler.dispatchMessage(vlcFinish);

        boolean result = false;
        if(files != null) {
            final File f = files[0].getParentFile();
            result = files[0].delete();
            MediaItem.deleteItem((Context) activityRef.get(), f);
            final File f2 = files[1].getParentFile();
            files[1].delete();
            MediaItem.deleteItem((Context) activityRef.get(), f2);
            MyApplication.mediaDatabase.deleteMediaForFile(files[0].getParentFile());
            files = null;
        }

        if(!result) Log.d("MediaRecorder", "file not deleted.");
    }

    /**
     * Deletes the new capture of a source-3 session. The source-3 branch of returnToMainControl
     * swaps the arrays, so pendingFiles then holds the capture just recorded; it is moved into
     * files and removed, and the state is then set to review (4).
     */
    private void deletePendingRecording(DialogInterface dialog, int which) {

        returnToMainControl(true);

        files = pendingFiles;

        boolean result = false;
        if(files != null) {
            final File f = files[0].getParentFile();
            result = files[0].delete();
            MediaItem.deleteItem((Context) activityRef.get(), f);
            final File f2 = files[1].getParentFile();
            files[1].delete();
            MediaItem.deleteItem((Context) activityRef.get(), f2);
            MyApplication.mediaDatabase.deleteMediaForFile(files[0].getParentFile());
            files = null;
        }

        if(!result) Log.d("MediaRecorder", "file not deleted.");

        state = 4;
    }

    /**
     * Capture callback for snapshots taken while recording. Only a null result is reported, as a
     * short toast, and only while the activity still exists.
     */
    private static void showRetrievalError(File[] fs) {
        if(fs == null && activityRef.get() != null) Toast.makeText((Context) activityRef.get(), ((FragmentActivity) activityRef.get()).getResources().getString(R.string.image_retrieval_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Bookmark start. A null pick returns to idle; otherwise the frame timer is cleared and a
     * muxer with flag true is built over the files and handed to the fragment.
     */
    private void onBookmarkFilePicked(BookmarkFragment bookmark, File[] fs) {
        if(fs == null) {
            state = 2;
            return;
        }

        FrameTimer.reset();

        state = 1;

        files = fs;
        muxer = new MuxerWrapper((Context) (activityRef.get()), files, this, true);

        bookmark.toggleRecording(muxer);
    }

    /**
     * Talk-mode livestream start (export mode 2, muxer flag true). Besides handing over the muxer,
     * it starts a UiRefreshThread, which switches to the talk controls and notifies the OSD
     * handler in place of a direct runUiAction call.
     */
    private void startLivestreamRecording(LivestreamFragment livestream, File[] fs) {

        if(fs == null) {
            state = 2;
            return;
        }

        FrameTimer.reset();

        state = 1;

        files = fs;
        muxer = new MuxerWrapper((Context) (activityRef.get()), files, this, true);

        livestream.toggleRecording(muxer);

        UiRefreshThread sl = new UiRefreshThread(this);
        sl.start();
    }

    /**
     * Video-mode livestream start (export mode 1). It uses muxer flag false, does not reset the
     * frame timer, and shows the video controls.
     */
    private void startLivestreamPlayback(LivestreamFragment livestream, File[] fs) {

        if(fs == null) {
            state = 2;
            return;
        }

        state = 1;
        files = fs;

        muxer = new MuxerWrapper((Context) (activityRef.get()), files, this, false);

        livestream.toggleRecording(muxer);

        runUiAction(1);
    }

    /**
     * Native talk-mode start. The muxer (flag true) is handed over before state becomes 1, then
     * the talk controls are shown.
     */
    private void startNativeRecording(NativeCameraFragment nativeFragment, File[] fs) {
        if(fs == null) { state = 2; return; }
        files = fs;
        muxer = new MuxerWrapper((Context) (activityRef.get()), files, this, true);
        nativeFragment.toggleRecording(muxer, false);
        state = 1;
        runUiAction(0);
    }

    /**
     * Native video-mode start: the same steps with flag false and the video controls.
     */
    private void startNativePlayback(NativeCameraFragment nativeCameraFragment, File[] fs) {
        if(fs == null) {
            state = 2;
            return;
        }

        files = fs;
        muxer = new MuxerWrapper((Context) (activityRef.get()), files, this, false);
        nativeCameraFragment.toggleRecording(muxer, false);
        state = 1;

        runUiAction(1);
    }

    /**
     * Review screen: it switches the active control to CameraControlFragment, stops the native
     * preview and blocks OSD saving; showLivestreamControls undoes each step.
     */
    private static void showCameraControls(ControlViewModel controls) {

        final Bundle arguments = new Bundle();
        arguments.putBoolean("WaitForOverlay", true);

        controls.setActiveFragment(null, "CameraControlFragment");

        NativeCameraFragment nativeFragment = (NativeCameraFragment)((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("NativeCameraFragment");
        if (nativeFragment != null) nativeFragment.stopPreview();

        OsdFragment overlay = (OsdFragment)((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("OSDFragment");
        if (overlay != null) overlay.disableSaving();
    }

    /**
     * Back to live viewing. Controls are reset, the stream is resumed and redrawn, the native
     * preview is restarted and OSD saving is re-enabled; each fragment is optional.
     */
    private static void showLivestreamControls(ControlViewModel controls) {

        controls.resetControls();

        LivestreamFragment livestream = (LivestreamFragment)((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("LivestreamFragment");
        if (livestream != null) {
            livestream.resumeStream();
            livestream.resetRender();
        }

        final NativeCameraFragment nativeCameraFragment = (NativeCameraFragment)((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("NativeCameraFragment");
        if (nativeCameraFragment != null) nativeCameraFragment.startPreview();

        final OsdFragment osd = (OsdFragment)((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("OSDFragment");
        if (osd != null) osd.enableSaving();
    }

    /**
     * Lighter reset used after a video stop: only the controls and the stream render are reset,
     * and preview and OSD saving are left as they were.
     */
    private static void showLivestreamOnly(ControlViewModel controls) {
        controls.resetControls();
        LivestreamFragment livestream = (LivestreamFragment)((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("LivestreamFragment");
        if (livestream != null) livestream.resetRender();
    }

    /**
     * Used after a talk stop. The controls are reset before the active fragment tag is read. When
     * the tag is not CameraControlFragment, OSD saving is re-enabled and the stream redrawn; a
     * camera review screen is left alone.
     */
    private static void showBookmarkControls(ControlViewModel controls) {
        controls.resetControls();
        if(!(((ControlViewModel.ActiveFragmentInfo)
                controls.getActiveFragment()
                        .getValue())
                .getTag()
                .equals("CameraControlFragment"))
        ) {
            OsdFragment osd = (OsdFragment) ((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("OSDFragment");
            if (osd != null) osd.enableSaving();
            LivestreamFragment livestream = (LivestreamFragment) ((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("LivestreamFragment");
            if (livestream != null) {
                livestream.resetRender();
            }
        }
    }

    /**
     * Feedback for a snapshot taken during recording: it flashes the video controls and redraws
     * the stream.
     */
    private static void resetVideoControls() {
        final VideoControlFragment videoFragment = (VideoControlFragment)((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("VideoControlFragment");
        if(videoFragment != null) videoFragment.flashEffect();
        final LivestreamFragment livestream = (LivestreamFragment)((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("LivestreamFragment");
        if (livestream != null) livestream.resetRender();
    }

    private static void showVideoControlFragment(ControlViewModel controls) {
        controls.setActiveFragment(null, "VideoControlFragment");
    }

    /**
     * Shows the talk controls and blocks OSD saving while the talk recording runs.
     */
    private static void showPTalkControls(ControlViewModel controls) {

        final Bundle arguments = new Bundle();
        arguments.putBoolean("HideMuteButton", false);

        controls.setActiveFragment(null, "PTalkControlFragment");

        OsdFragment overlay = (OsdFragment)((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("OSDFragment");
        if (overlay != null) overlay.disableSaving();

        return;
    }

    /**
     * Callback of requestLivestreamSnapshot; it passes false where the review path in
     * onLivestreamFilesPicked passes true.
     */
    private static void stopLivestreamPlayback(LivestreamFragment livestream, File[] fs) {
        livestream.saveSnapshot(false, fs);
    }

    /**
     * Snapshot while not idle. It is ignored when paused; otherwise exportMedia (mode 0) supplies
     * the files and the flash is shown at once.
     */
    private void requestLivestreamSnapshot() {

        final LivestreamFragment livestream = (LivestreamFragment)((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("LivestreamFragment");
        if(livestream == null) return;

        if(state == 3) return;

        MediaFileUtils.exportMedia((Activity) activityRef.get(), 0, (File[] fs) -> stopLivestreamPlayback(livestream, fs));
        runUiAction(7);
    }

    /**
     * The fragment captures the frame itself; showRetrievalError reports only a failed capture.
     */
    private void requestNativeSnapshot() {

        NativeCameraFragment nativeFragment = (NativeCameraFragment)((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("NativeCameraFragment");
        if (nativeFragment == null) return;

        nativeFragment.capturePhoto(fs -> showRetrievalError(fs));
        runUiAction(7);
    }

    /**
     * Bookmark talk start; the activity must be a BookmarkActivity for this cast to succeed.
     */
    private void pickBookmarkForPlayback() {

        BookmarkFragment bookmark = (BookmarkFragment)((BookmarkActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("BookmarkFragment");
        if (bookmark == null) return;

        MediaFileUtils.exportMedia((Activity) activityRef.get(), 2, (File[] fs) -> onBookmarkFilePicked(bookmark, fs));
    }

    /**
     * Source-3 start. It uses the livestream if its fragment exists, else the native camera, both
     * in talk mode; with neither, the controller returns to idle.
     */
    private void choosePlaybackSource() {

        final FragmentManager fm = ((FragmentActivity) activityRef.get()).getSupportFragmentManager();

        final LivestreamFragment livestream = (LivestreamFragment) fm.findFragmentByTag("LivestreamFragment");
        final NativeCameraFragment nativeCamera = (NativeCameraFragment) fm.findFragmentByTag("NativeCameraFragment");

        if(livestream != null) pickLivestreamFiles();
        else if(nativeCamera != null) pickNativeFilesForPlayback();
        else resetRecordingState();
    }

    private void pickLivestreamFiles() {

        LivestreamFragment livestream = (LivestreamFragment) ((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("LivestreamFragment");
        if (livestream == null) return;

        MediaFileUtils.exportMedia((Activity) activityRef.get(), 2, (File[] fs) -> startLivestreamRecording(livestream, fs));
    }

    private void pickLivestreamFilesForPlayback() {

        LivestreamFragment livestream = (LivestreamFragment) ((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("LivestreamFragment");
        if (livestream == null) return;

        MediaFileUtils.exportMedia((Activity) activityRef.get(), 1, (File[] fs) -> startLivestreamPlayback(livestream, fs));
    }

    /**
     * Export mode 2 leads to the native talk-mode start.
     */
    private void pickNativeFilesForPlayback() {

        NativeCameraFragment nativeCamera = (NativeCameraFragment) ((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("NativeCameraFragment");

        MediaFileUtils.exportMedia((Activity) activityRef.get(), 2, (File[] fs) -> startNativeRecording(nativeCamera, fs));
    }

    private void pickNativeFilesForRecording() {

        NativeCameraFragment nativeCamera = (NativeCameraFragment) ((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("NativeCameraFragment");
        if (nativeCamera == null) return;

        MediaFileUtils.exportMedia((Activity) activityRef.get(), 1, (File[] fs) -> startNativePlayback(nativeCamera, fs));
    }

    /**
     * Clears mode and source and returns to idle but keeps files, so a caller can still delete or
     * review them; clearFileRefs drops them separately.
     */
    private void resetRecordingState() {
        this.recordMode = -1;
        this.source = -1;
        this.state = 2;
    }

    /**
     * Drops both file arrays and the source, leaving state untouched.
     */
    private void clearFileRefs() {
        this.files = null;
        this.pendingFiles = null;
        this.source = -1;
    }

    /**
     * Asks whether to discard the current capture: Delete runs deleteBothRecordings, and Keep only
     * closes the dialog.
     */
    public void showDiscardDialog() {

        final AlertDialog.Builder delDialog = new AlertDialog.Builder((Context) (activityRef.get()));
        delDialog.setTitle(((FragmentActivity) activityRef.get()).getString(R.string.delete));
        delDialog.setMessage(((FragmentActivity) activityRef.get()).getString(R.string.cancel_media_message));

        delDialog.setPositiveButton(((FragmentActivity) activityRef.get()).getString(R.string.delete), (dialog, which) -> deleteBothRecordings(dialog, which));
        delDialog.setNegativeButton(((FragmentActivity) activityRef.get()).getString(R.string.keep), (dialog, which) -> dismissRecordingDialog(dialog, which));
        delDialog.show();
    }

    /**
     * Capture-button entry. Livestream taps need authentication, and every tap is ignored while
     * paused. When idle, a tap takes a photo and opens review; otherwise it adds a snapshot to the
     * running recording. Sources other than 0 and 1 do nothing.
     */
    public void onRecordTapped(int source) {

        if(source == 1 && !AuthCommand.isAuthenticated()) return;
        if(state == 3) return;

        switch(source)
        {
            case 0:
                if(state == 2) openNativePlayback();
                else requestNativeSnapshot();
                break;
            case 1:
                if(state == 2) openLivestreamPlayback();
                else requestLivestreamSnapshot();
                break;
        }
    }

    /**
     * Leaves review. It shows the full livestream controls and may log the capture with bitrate,
     * drawing stack size, whether OSD text was set and whether the capture was named. It then
     * resets state and files.
     */
    public void finishRecordingSession() {

        final OsdDrawingFragment osdDrawingFragment = (OsdDrawingFragment) ((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("OSDDrawingFragment");
        final OsdFragment osd = (OsdFragment) ((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("OSDFragment");

        runUiAction(5);

        if(AppPreferences.isAnalyticsEnabled((Context) (activityRef.get()))) {

            // True only when files exist and a non-empty media comment is stored for the first
            // file's folder, as renameCurrentFile writes.
            Boolean result = (files != null && !MyApplication.mediaDatabase.getMediaComment(files[0].getParentFile()).equals(""));

            AnalyticsLogger.InstanceHolder.INSTANCE.getAnalytics().logPhotoCaptured(AppPreferences.getQualityBitrate((Context) (activityRef.get())), osdDrawingFragment.getStackSize(), !osd.getUserText().equals(""), result);
        }
            resetRecordingState();
            clearFileRefs();

        return;
    }

    /**
     * Stops the active recording and restores the controls. Nothing happens while starting (state
     * 0), so a stop during the async file pick is dropped. With isDeleting true, files are kept
     * for the delete handler that made the call.
     */
    public void returnToMainControl(boolean isDeleting) {

        if(state == 0) return;

        Log.i("MediaRecorder", "updating ui to main control");

        // Video mode leaves only the livestream view; talk mode goes through showBookmarkControls.
        switch(recordMode)
        {
            case 1:
                runUiAction(2);
                break;
            case 2:
                runUiAction(3);
                break;
        }

        final FragmentManager fm = ((FragmentActivity) activityRef.get()).getSupportFragmentManager();
        final OsdFragment osd = (OsdFragment) fm.findFragmentByTag("OSDFragment");
        final OsdDrawingFragment osdDrawingFragment = (OsdDrawingFragment) fm.findFragmentByTag("OSDDrawingFragment");

        switch(source)
        {
            case 0:

                final NativeCameraFragment nativeCamera = (NativeCameraFragment) ((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("NativeCameraFragment");

                if(nativeCamera != null) {

                    // A paused recorder is resumed first, so it is stopped from the running state.
                    if (isPaused()) resumeRecording();

                    nativeCamera.toggleRecording(null, false);
                }

                resetRecordingState();
                // Deleting callers keep files; otherwise they are dropped along with the source.
                if(!isDeleting) clearFileRefs();
                return;

            case 1:

                final LivestreamFragment livestream = (LivestreamFragment) ((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("LivestreamFragment");

                if (livestream != null) {

                    if (isPaused()) resumeRecording();

                    // pauseRecording and resumeRecording each add one frame time, so the list
                    // should hold pairs. An odd count, such as 3 entries, gets a closing entry to
                    // make 4 before the stream stops.
                    if (FrameTimer.getFrameTimes().size() % 2 == 1) FrameTimer.recordFrame();
                    livestream.toggleRecording(null);
                }

                final boolean result = (files != null && !MyApplication.mediaDatabase.getMediaComment(files[0].getParentFile()).equals(""));

                switch (recordMode) {
                    case 1:
                        if (AppPreferences.isAnalyticsEnabled((Context) (activityRef.get()))) AnalyticsLogger.InstanceHolder.INSTANCE.getAnalytics().logVideoRecordingStop(files[0].getName(), AppPreferences.getQualityBitrate((Context) (activityRef.get())), osdDrawingFragment.getMicToggleCount(), osdDrawingFragment.getPauseCount(), osdDrawingFragment.getResumeCount(), osdDrawingFragment.getVideoSnapshotCount(), osdDrawingFragment.getStrokeCount(), osdDrawingFragment.getClearCount(), osdDrawingFragment.getUndoCount(), osdDrawingFragment.getRedoCount(), !osd.getUserText().equals(""), result);
                        break;
                    case 2:
                        if (AppPreferences.isAnalyticsEnabled((Context) (activityRef.get()))) AnalyticsLogger.InstanceHolder.INSTANCE.getAnalytics().logPhotoTalkStop(files[0].getName(), AppPreferences.getQualityBitrate((Context) (activityRef.get())), osdDrawingFragment.getMicToggleCount(), osdDrawingFragment.getStrokeCount(), osdDrawingFragment.getClearCount(), osdDrawingFragment.getUndoCount(), osdDrawingFragment.getRedoCount(), !osd.getUserText().equals(""), result);
                        break;
                }

                resetRecordingState();
                if (!isDeleting) clearFileRefs();

                return;

            // Stops the second capture of a review session. Without authentication, the livestream
            // is toggled off and the method returns, skipping the swap and leaving state
            // unchanged.
            case 3:

                final LivestreamFragment livestreamFragment = (LivestreamFragment)((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("LivestreamFragment");
                final NativeCameraFragment nativeCameraFragment = (NativeCameraFragment)((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("NativeCameraFragment");

                if(livestreamFragment != null) {

                    if(!AuthCommand.isAuthenticated()) {
                        livestreamFragment.toggleRecording(null);
                        return;
                    }

                    if (isPaused() == true)
                        resumeRecording();
                    if (FrameTimer.getFrameTimes().size() % 2 == 1)
                        FrameTimer.recordFrame();
                    livestreamFragment.toggleRecording(null);
                }
                else if(nativeCameraFragment != null) {
                    if (isPaused()) resumeRecording();
                    // With state 0, returnToMainControl and onPlaybackFinished return at once if
                    // the native stop calls back into them.
                    state = 0;
                    nativeCameraFragment.toggleRecording(null, true);
                }

                // After the swap, files again points at the capture under review and pendingFiles
                // at the one just recorded, which deletePendingRecording relies on.
                final File[] swapfiles = files;
                files = pendingFiles;
                pendingFiles = swapfiles;

                state = 4;
                return;

            case 2:

                final BookmarkFragment bookmark = (BookmarkFragment)((BookmarkActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("BookmarkFragment");
                // Without the fragment, the method returns before any reset, so state and source
                // stay set.
                if (bookmark == null) return;

                bookmark.toggleRecording(null);

                resetRecordingState();
                if (!isDeleting) clearFileRefs();
        }
    }

    /**
     * Null before any files are picked or after they are cleared.
     */
    public File getCurrentFile() {
        if(files == null) {
            return null;
        }

        return files[0];
    }

    /**
     * Only a running recording (1) can pause. The native path refuses while the camera has a
     * pending timestamp. The livestream path needs authentication; it stops the preview, adds one
     * frame time and blocks OSD saving. State becomes 3 only when a branch passes its checks, and
     * other sources are ignored.
     */
    public void pauseRecording() {

        FragmentManager fm = ((FragmentActivity) activityRef.get()).getSupportFragmentManager();

        final NativeCameraFragment nativeCamera = (NativeCameraFragment) fm.findFragmentByTag("NativeCameraFragment");
        final LivestreamFragment livestream = (LivestreamFragment) fm.findFragmentByTag("LivestreamFragment");
        final OsdFragment osd = (OsdFragment) fm.findFragmentByTag("OSDFragment");
        final OsdDrawingFragment osdDrawingFragment = (OsdDrawingFragment) fm.findFragmentByTag("OSDDrawingFragment");

        if(state != 1) return;

        switch(source) {
            case 0: //Native camera
                if (nativeCamera == null || nativeCamera.hasPendingTimestamp()) return;
                state = 3;
                osdDrawingFragment.pauseRecording();
                // its message to the OSD handler also reaches the controls' duration timer
                nativeCamera.pauseRecording();
                break;

            case 1: //Livestream
                if (livestream == null || !AuthCommand.isAuthenticated()) return;
                livestream.stopPreview();
                FrameTimer.recordFrame();
                state = 3;
                osdDrawingFragment.pauseRecording();
                if(osd != null) osd.disableSaving();
                break;
        }
    }

    /**
     * Starts a capture for the given source and mode. It refuses while busy, for an
     * unauthenticated livestream and for source -1. It then sets state 0 before the async file
     * pick, so a second start or a stop sees a starting controller. Mode 2 is talk and 1 is video;
     * a mode a source does not support resets it to idle.
     */
    public void startRecording(int source, int mode) {
        Log.i("MediaRecorder", "Muxer: " + muxer);

        final OsdDrawingFragment osdDrawingFragment = (OsdDrawingFragment) ((FragmentActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("OSDDrawingFragment");

        if(isStateBusy()) return;
        if (source == 1) {
            if(!AuthCommand.isAuthenticated()) {
                Log.d("MediaRecorder", "Cannot begin recording livestream -- livestream not connected.");
                return;
            }
        }

        if(source == -1) {
            Log.d("MediaRecorder", "Caller could not determine source.");
            return;
        }

        // Taken before the file pick, so it happens even if the pick is later cancelled.
        osdDrawingFragment.takeVideoSnapshot();

        state = 0;
        FrameTimer.reset();
        recordMode = mode;
        stopped = false;
        this.source = source;

        switch(source)
        {
            case 0:

                if(mode == 2) pickNativeFilesForPlayback();
                else if (mode == 1) pickNativeFilesForRecording();
                else resetRecordingState();

                return;

            case 1:

                if(mode == 2) {
                    pickLivestreamFiles();
                    if(AppPreferences.isAnalyticsEnabled((Context) (activityRef.get()))) AnalyticsLogger.InstanceHolder.INSTANCE.getAnalytics().logPhotoTalkStart();
                }
                else if(mode == 1) {
                    pickLivestreamFilesForPlayback();
                    if(AppPreferences.isAnalyticsEnabled((Context) (activityRef.get()))) AnalyticsLogger.InstanceHolder.INSTANCE.getAnalytics().logVideoRecordingStart();
                }
                else resetRecordingState();

                return;

            case 2:

                if(mode == 2) {
                    pickBookmarkForPlayback();
                    if(AppPreferences.isAnalyticsEnabled((Context) (activityRef.get()))) AnalyticsLogger.InstanceHolder.INSTANCE.getAnalytics().logPhotoTalkStart();
                }
                else resetRecordingState();

                return;

            case 3:

                if(mode == 2) {
                    // Keeps the reviewed capture before the new pick replaces files; the case-3
                    // branch of returnToMainControl swaps them back.
                    pendingFiles = files;
                    choosePlaybackSource();
                    if(AppPreferences.isAnalyticsEnabled((Context) (activityRef.get()))) AnalyticsLogger.InstanceHolder.INSTANCE.getAnalytics().logPhotoTalkStart();
                }
                else resetRecordingState();

                return;
        }
    }

    /**
     * Works only from pause (3). The native path resumes drawing and camera. The livestream path
     * drops to idle without resuming if unauthenticated; otherwise it adds the second frame time
     * of the pair and re-enables OSD saving.
     */
    public void resumeRecording() {

        if(state != 3) return;

        FragmentManager fm = ((FragmentActivity) activityRef.get()).getSupportFragmentManager();

        final NativeCameraFragment nativeCamera = (NativeCameraFragment) fm.findFragmentByTag("NativeCameraFragment");
        final LivestreamFragment livestream = (LivestreamFragment) fm.findFragmentByTag("LivestreamFragment");
        final OsdFragment osd = (OsdFragment) fm.findFragmentByTag("OSDFragment");
        final OsdDrawingFragment osdDrawingFragment = (OsdDrawingFragment) fm.findFragmentByTag("OSDDrawingFragment");

        switch(source) {
            case 0: //Native camera
                if(nativeCamera == null) return;
                state = 1;
                osdDrawingFragment.resumeRecording();
                nativeCamera.resumeRecording();
                break;

            case 1: //Livestream
                if(livestream == null) return;

                if(!AuthCommand.isAuthenticated()) {
                    state = 2;
                    return;
                }

                state = 1;
                osdDrawingFragment.resumeRecording();
                livestream.stopCapture();
                FrameTimer.recordFrame();

                if(osd != null) osd.enableSaving();

                break;
        }
    }

    /**
     * Offers to delete the current capture, with a handler chosen by source; in legacy mode the
     * guided-access dialog is shown instead. Source 3 needs no fragment check, and bookmark or
     * unset sources show nothing.
     */
    public void showDeleteDialog() {

        if(requestPermissionIfMissing()) return;

        final FragmentManager fm = ((FragmentActivity) activityRef.get()).getSupportFragmentManager();

        final NativeCameraFragment nativeCameraFragment = (NativeCameraFragment) fm.findFragmentByTag("NativeCameraFragment");
        final LivestreamFragment livestreamFragment = (LivestreamFragment) fm.findFragmentByTag("LivestreamFragment");

        switch(source) {
            case 0: //native camera

                if(nativeCameraFragment == null) return;

                final AlertDialog.Builder delDialogNative = new AlertDialog.Builder((Context) (activityRef.get()));
                delDialogNative.setTitle(((FragmentActivity) activityRef.get()).getString(R.string.delete));
                delDialogNative.setMessage(((FragmentActivity) activityRef.get()).getString(R.string.cancel_media_message));

                delDialogNative.setPositiveButton(((FragmentActivity) activityRef.get()).getString(R.string.delete), (dialog, which) -> deleteNativeRecording(dialog, which));
                delDialogNative.setNegativeButton(((FragmentActivity) activityRef.get()).getString(R.string.keep), (dialog, which) -> dismissNativeDialog(dialog, which));
                delDialogNative.show();

                return;

            case 1: //livestream

                if(livestreamFragment == null) return;

                final AlertDialog.Builder delDialogLivestream = new AlertDialog.Builder((Context) (activityRef.get()));
                delDialogLivestream.setTitle(((FragmentActivity) activityRef.get()).getString(R.string.delete));
                delDialogLivestream.setMessage(((FragmentActivity) activityRef.get()).getString(R.string.cancel_media_message));

                delDialogLivestream.setPositiveButton(((FragmentActivity) activityRef.get()).getString(R.string.delete), (dialog, which) -> deleteLivestreamRecording(dialog, which));
                delDialogLivestream.setNegativeButton(((FragmentActivity) activityRef.get()).getString(R.string.keep), (dialog, which) -> dismissLivestreamDialog(dialog, which));
                delDialogLivestream.show();

                return;

            case 3: //pending

                final AlertDialog.Builder delDialogGeneric = new AlertDialog.Builder((Context) (activityRef.get()));
                delDialogGeneric.setTitle(((FragmentActivity) activityRef.get()).getString(R.string.delete));
                delDialogGeneric.setMessage(((FragmentActivity) activityRef.get()).getString(R.string.cancel_media_message));

                delDialogGeneric.setPositiveButton(((FragmentActivity) activityRef.get()).getString(R.string.delete), (dialog, which) -> deletePendingRecording(dialog, which));
                delDialogGeneric.setNegativeButton(((FragmentActivity) activityRef.get()).getString(R.string.keep), (dialog, which) -> dismissPendingDialog(dialog, which));
                delDialogGeneric.show();
        }
    }

    /**
     * Stops the capture and clears its files only while recording (1); in any other state it does
     * nothing.
     */
    public void onPlaybackFinished() {
        if(state != 1) return;
        returnToMainControl(false);
    }
    public boolean isReviewing() { return state == 4; }
    public boolean isPaused() { return state == 3; }
    public boolean isRecording() { return state == 1; }

    /**
     * Stores name as the media comment of the first file's folder, so files must be set; analytics
     * later count a non-empty comment as a named capture.
     */
    public void renameCurrentFile(String name) {
        MyApplication.mediaDatabase.setMediaComment(files[0].getParentFile(), name);
    }
}
