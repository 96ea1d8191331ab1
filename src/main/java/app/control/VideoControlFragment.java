/*
 * Runs the video-mode control panel. It shows a running duration label, a mic state icon and a
 * flash effect, and relays pause, resume, mute, capture, done and delete actions to
 * RecordingController, the activity-scoped ControlViewModel and whichever camera fragment is
 * present. onCreateView looks up the views, starts the DurationTimer thread, disables the buttons
 * and schedules their re-enable 200 ms later on a single-thread scheduler. The timer keeps its
 * paused flag and elapsed count in static fields, so pauseRecording and resumeRecording toggle it
 * without a timer reference. The timer reaches the fragment through a weak reference and clears
 * the fragment's timer field when it exits.
 */
package app.control;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import app.databinding.VideoControlsBinding;
import app.media.AppPreferences;
import app.recording.RecordingController;
import app.ui.ViewClickListener;
import com.jalrerel.hqxlivestream.DialogUtils;
import com.jalrerel.hqxlivestream.NativeCameraFragment;
import com.jalrerel.hqxlivestream.OsdDrawingFragment;
import com.jalrerel.hqxlivestream.OsdFragment;
import com.jalrerel.hqxlivestream.R;
import livestream.LivestreamFragment;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import control.ControlViewModel;

public class VideoControlFragment extends BaseControlFragment implements Cancelable {

    /**
     * Holds at most one timer per fragment. A timer is created only while this is null, and the
     * thread clears it itself when its loop ends.
     */
    private DurationTimer timer;
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ControlViewModel viewModel;

    private ImageView doneButton;
    public ImageView cancelButton;
    private ImageView cameraButton;
    private ToggleButton muteButton;
    private EditText commentEditText;
    private ImageView pauseButton;
    private TextView durationTextView;
    private LinearLayout durationLayout;
    private ImageView muteImageView;
    private RelativeLayout effectsLayout;
    private FrameLayout pauseLayout;

    private void startDurationTimer() {
        this.durationLayout.setVisibility(View.VISIBLE);
        // Guards against a second counting thread. A stopped timer stays in this field until its
        // run loop finishes and nulls it.
        if (this.timer == null) {
            this.timer = new DurationTimer(this);
            this.timer.start();
        }
    }

    /**
     * Stops the duration timer and hides the duration layout.
     */
    private void stopDurationTimer() {
        this.durationLayout.setVisibility(View.INVISIBLE);
        // The isAlive check skips a thread that has already ended.
        if (this.timer != null && this.timer.isAlive()) {
            this.timer.stopTimer();
        }
    }

    /**
     * Starts the duration timer on the UI thread.
     */
    private void postStartDurationTimer() {
        this.getActivity().runOnUiThread(this::startDurationTimer);
    }

    /**
     * Stops the duration timer on the UI thread.
     */
    public void postStopDurationTimer() {
        // Posts straight to the main looper, so it does not go through the fragment's activity the
        // way the other post helpers do.
        new Handler(Looper.getMainLooper()).post(this::stopDurationTimer);
    }

    /**
     * Enables all of the control buttons.
     */
    public void enableButtons() {
        // The pause button is not touched here or in disableButtons, so it is never disabled by
        // this pair.
        this.doneButton.setEnabled(true);
        this.cancelButton.setEnabled(true);
        this.cameraButton.setEnabled(true);
        this.muteButton.setEnabled(true);
    }

    /**
     * Enable all of the control buttons on the UI thread.
     */
    private void postEnableButtons() {
        this.getActivity().runOnUiThread(this::enableButtons);
    }

    /**
     * Schedules the enabling of the buttons after a delay of 200ms.
     */
    public void scheduleEnableButtons() {
        Runnable task = this::postEnableButtons;
        // Runs the enable 200 ms after scheduling, on the scheduler thread; postEnableButtons
        // moves it to the UI thread.
        this.scheduler.schedule(task, 200, TimeUnit.MILLISECONDS);
    }

    /**
     * Disables all of the control buttons.
     */
    public void disableButtons() {
        this.doneButton.setEnabled(false);
        this.cancelButton.setEnabled(false);
        this.cameraButton.setEnabled(false);
        this.muteButton.setEnabled(false);
    }

    private void onCancelClicked(View view) {
        RecordingController recordingController = RecordingController.getInstance(this.getActivity());
        // The cancel button goes straight to the recorder's delete dialog. It bypasses cancel()
        // and its legacy-mode check.
        recordingController.showDeleteDialog();
    }

    private void onDoneClicked(View view) {
        if (!AppPreferences.isLegacyMode(this.getContext())) {
            // Returns to the main control when either the livestream or the native camera fragment
            // is present. If neither is found, the tap does nothing.
            LivestreamFragment liveFrag = (LivestreamFragment) this.getActivity().getSupportFragmentManager().findFragmentByTag("LivestreamFragment");
            if (liveFrag != null) {
                RecordingController.getInstance(this.getActivity()).returnToMainControl(false);
                return;
            }
            NativeCameraFragment nativeFrag = (NativeCameraFragment) this.getActivity().getSupportFragmentManager().findFragmentByTag("NativeCameraFragment");
            if (nativeFrag != null) {
                RecordingController.getInstance(this.getActivity()).returnToMainControl(false);
            }
        } else {
            DialogUtils.showGuidedAccessDialog(this.getActivity());
        }
    }

    public void flashEffect() {
        // Two chained animations: flash_in runs on a white background, its end starts flash_out,
        // and when that ends the background is cleared and replaced by the red border drawable.
        Animation outAnim = AnimationUtils.loadAnimation(this.getActivity(), R.anim.flash_out);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                effectsLayout.setAlpha(1f);
                effectsLayout.setBackgroundColor(Color.WHITE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                effectsLayout.setBackgroundColor(Color.TRANSPARENT);
                effectsLayout.setBackgroundResource(R.drawable.red_border);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Animation inAnim = AnimationUtils.loadAnimation(this.getActivity(), R.anim.flash_in);
        inAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                effectsLayout.setAlpha(1f);
                effectsLayout.setBackgroundColor(Color.WHITE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Starting the out animation here chains the two, so flash_out begins only after
                // flash_in finishes.
                effectsLayout.startAnimation(outAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.effectsLayout.startAnimation(inAnim);
    }

    public void setMuteMicUi(boolean mute) {
        //When in mute mode, update the mic icon and button icon
        Log.i("VideoControlFragment", "Toggling mute mic UI");

        // mute=false shows the mic_on icon with the mute-button background; mute=true shows
        // mic_off with the unmute-button background, so the button always shows the action of the
        // next tap.
        if (!mute) {
            this.muteImageView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.mic_on));
            this.muteButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ic_hqxbutton_mute_background));
        } else {
            this.muteImageView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.mic_off));
            this.muteButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ic_hqxbutton_unmute_background));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same activity-scoped ViewModel instance as CameraControlFragment in the same activity.
        viewModel = new ViewModelProvider(getActivity()).get(ControlViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        VideoControlsBinding binding = VideoControlsBinding.inflate(inflater, parent, false);

        this.bindBinding(binding);

        View view = binding.getRoot();

        this.doneButton = view.findViewById(R.id.done_button);
        doneButton.setOnClickListener(this::onDoneClicked);

        this.pauseButton = view.findViewById(R.id.pause_button);
        pauseButton.setOnClickListener(new ViewClickListener() {

            @Override
            public void onViewClicked(View view) {
                // If the recording is currently paused, start recording, otherwise pause.
                if (RecordingController.getInstance(getActivity()).isPaused()) {
                    pauseButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.pause_button));
                    RecordingController.getInstance(getActivity()).resumeRecording();
                } else {
                    // The button shows the action of the next tap: play while paused, pause while
                    // recording.
                    pauseButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.play_button));
                    RecordingController.getInstance(getActivity()).pauseRecording();
                }
            }
        });

        // Looked up once when the view is created and captured by the camera and mute listeners
        // below.
        OsdDrawingFragment drawingFragment = (OsdDrawingFragment) getActivity().getSupportFragmentManager().findFragmentByTag("OSDDrawingFragment");
        this.cameraButton = view.findViewById(R.id.camera_button);
        cameraButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(View view) {
                // The drawing fragment's recording is stopped before the capture is requested
                // through the shared view model.
                drawingFragment.stopRecording();
                viewModel.requestCapture(getActivity());
            }
        });

        this.cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this::onCancelClicked);

        this.muteButton = view.findViewById(R.id.mute_button);
        muteButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(View view) {
                // Mute acts only while a recording is running. In legacy mode the guided-access
                // dialog is shown instead.
                if (!AppPreferences.isLegacyMode(getContext())) {
                    if (RecordingController.getInstance(getActivity()).isRecording()) {
                        LivestreamFragment liveFrag = (LivestreamFragment) getParentFragmentManager().findFragmentByTag("LivestreamFragment");
                        if (liveFrag != null) {
                            liveFrag.getRecorder().toggleMute();
                            // The UI is set from the recorder's muted state read back after
                            // toggling, not from the previous icon, so it matches the recorder.
                            setMuteMicUi(liveFrag.getRecorder().isMuted());
                            // Only on the livestream path is the drawing fragment's recording
                            // started after a mute toggle; the native camera path skips this.
                            if (drawingFragment != null) {
                                drawingFragment.startRecording();
                            }
                        } else {
                            NativeCameraFragment nativeFrag = (NativeCameraFragment) getParentFragmentManager().findFragmentByTag("NativeCameraFragment");
                            if (nativeFrag != null) {
                                nativeFrag.getRecorder().toggleMute();
                                setMuteMicUi(nativeFrag.getRecorder().isMuted());
                            }
                        }
                    }
                } else {
                    DialogUtils.showGuidedAccessDialog(getActivity());
                }
            }
        });

        this.commentEditText = view.findViewById(R.id.comment_editText);
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unlike the photo panel, this renames on every text change, with no focus check
                // and no exception handling.
                RecordingController.getInstance(getActivity()).renameCurrentFile(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.durationLayout = view.findViewById(R.id.duration_layout);
        this.durationTextView = view.findViewById(R.id.duration_textView);
        this.muteImageView = view.findViewById(R.id.mute_imageView);
        this.effectsLayout = view.findViewById(R.id.effects_layout);
        this.pauseLayout = view.findViewById(R.id.pause_layout);

        // onCreateView runs on the UI thread, so runOnUiThread executes this immediately.
        // durationLayout must already be assigned, and it is, above.
        this.postStartDurationTimer();
        this.disableButtons();
        this.scheduleEnableButtons();
        // Must come after effectsLayout is assigned, because it rewrites that view's layout
        // params.
        this.updatePreviewLayout();

        return view;
    }

    private void showPauseLayout() {
        this.pauseLayout.setVisibility(View.VISIBLE);
    }

    private void hidePauseLayout() {
        this.pauseLayout.setVisibility(View.GONE);
    }

    public void resumeRecording() {
        // Clears the static paused flag, so whichever timer is running resumes counting on its
        // next one-second pass.
        DurationTimer.resumeTimer();
        this.getActivity().runOnUiThread(this::hidePauseLayout);
    }

    /**
     * Sizes the effects layout to the OSD dimensions when the livestream is shown,
     * otherwise lets it fill its parent.
     */
    private void updatePreviewLayout() {
        final LivestreamFragment liveFrag = (LivestreamFragment) this.getActivity().getSupportFragmentManager().findFragmentByTag("LivestreamFragment");
        final OsdFragment infoFrag = (OsdFragment) this.getActivity().getSupportFragmentManager().findFragmentByTag("OSDFragment");
        if (liveFrag == null || infoFrag == null) {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.effectsLayout.getLayoutParams();

            params.height = -1;
            params.width = -1;
            this.effectsLayout.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.effectsLayout.getLayoutParams();

            params.height = infoFrag.getOsdHeight();
            params.width = infoFrag.getOsdWidth();
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.effectsLayout.setLayoutParams(params);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The stop is posted to run after destruction. The timer loop also ends by itself once the
        // fragment or its activity is gone.
        this.postStopDurationTimer();
        this.scheduler.shutdownNow();
    }

    @Override
    public void cancel() {
        boolean legacyMode = AppPreferences.isLegacyMode(this.getContext());

        // In non-legacy mode cancel() does nothing.
        if (legacyMode) {
            DialogUtils.showGuidedAccessDialog(this.getActivity());
        }
    }

    public void pauseRecording() {
        // Only sets the static flag; the timer thread keeps waking each second but neither counts
        // nor redraws.
        DurationTimer.pause();
        this.getActivity().runOnUiThread(this::showPauseLayout);
    }

    /**
     * Thread that counts the recorded seconds while not paused and shows them
     * in the duration label once a second.
     */

    public static class DurationTimer extends Thread {
        /**
         * running is per instance, but elapsedSeconds and paused are static and shared by every
         * timer, so each new run resets them.
         */
        private boolean running = false;
        private static float elapsedSeconds;
        private static boolean paused = false;

        /**
         * A weak reference, so the thread does not keep the fragment reachable after it is
         * discarded.
         */
        private WeakReference activityRef;

        DurationTimer(VideoControlFragment activity) {
            this.activityRef = new WeakReference(activity);
        }

        private void updateDisplay() {
            // Example: 3725 seconds gives 3725/3600 → 1 hour, 3725 % 3600 = 125 → 125/60 → 2
            // minutes, and 125 % 60 = 5 seconds, shown as "1:02:05".
            int hours = (int) Math.floor(elapsedSeconds / 3600);
            int min = (int) Math.floor((elapsedSeconds % 3600) / 60);
            int sec = (int) Math.floor(elapsedSeconds % 3600 % 60);

            ((VideoControlFragment) this.activityRef.get()).durationTextView.setText(hours + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec));
        }

        static synchronized void resumeTimer() {
            paused = false;
        }

        public static synchronized void pause() {
            paused = true;
        }

        public void stopTimer() {
            this.running = false;
            // The interrupt wakes the one-second sleep early, so the loop sees running=false
            // without waiting out the rest of the second.
            this.interrupt();
        }

        public void run() {
            this.running = true;
            // The static count restarts at zero for every new timer.
            elapsedSeconds = 0;
            // and unpaused: a video done while paused leaves the static flag set
            paused = false;
            while (this.running) {
                // While paused there is no increment and no redraw, but the loop still sleeps each
                // second.
                if (!paused) {
                    ++elapsedSeconds;
                    // When the fragment has been collected or has lost its activity, the loop ends
                    // instead of posting to a missing UI.
                    if (this.activityRef.get() != null && (((VideoControlFragment) this.activityRef.get()).getActivity() != null)) {
                        ((VideoControlFragment) this.activityRef.get()).getActivity().runOnUiThread(this::updateDisplay);
                    } else {
                        this.running = false;
                    }
                }

                try {
                    // Each pass adds one after a one-second sleep, so the count follows loop
                    // passes rather than a clock. An interrupt is swallowed and the loop re-checks
                    // running.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
            // Nulling the fragment's field lets a later startDurationTimer create a fresh timer.
            VideoControlFragment fragment = (VideoControlFragment) this.activityRef.get();
            if (fragment != null) {
                fragment.timer = null;
            }
        }
    }

    /**
     * Public hook that is empty here; it receives the inflated binding before any view is looked
     * up.
     */
    public void bindBinding(ViewBinding binding) {
    }
}
