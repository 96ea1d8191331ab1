/*
 * Controls shown during a recording: done, cancel and mute buttons, a comment field that renames
 * the current file, and a running duration clock. onCreate copies three argument flags into static
 * fields, and onCreateView reads them to decide whether the controls start enabled and whether
 * mute is hidden. onCreateView also starts a DurationTimerThread, which adds one second per pass
 * and posts the formatted time to the UI thread, and sizes the effects layout to the OSD when the
 * livestream and OSD fragments are both found. onDestroy cancels the pending re-enable and posts a
 * step that hides the clock and stops the thread.
 */
package app.control;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.lifecycle.ViewModelProvider;

import androidx.viewbinding.ViewBinding;

import com.jalrerel.hqxlivestream.DialogUtils;
import com.jalrerel.hqxlivestream.NativeCameraFragment;
import com.jalrerel.hqxlivestream.OsdDrawingFragment;
import com.jalrerel.hqxlivestream.OsdFragment;
import com.jalrerel.hqxlivestream.R;

import app.media.AppPreferences;
import app.recording.RecordingController;
import app.databinding.PhototalkControlsBinding;

import livestream.LivestreamFragment;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.ui.ViewClickListener;
import control.ControlViewModel;

public class PttControlFragment extends BaseControlFragment implements Cancelable {
    private ToggleButton muteButton;
    private ImageView doneButton;
    private ImageView cancelButton;
    private EditText commentEditText;
    private RelativeLayout effectsLayout;
	private LinearLayout durationLayout;
	private TextView durationTextView;
	private DurationTimerThread durationTimer;
	private ImageView muteImageView;
	private ControlViewModel pttViewModel;

	/**
	 * These fields are static, so every instance shares them; onCreate rewrites them only when
	 * arguments exist, and otherwise the values from an earlier instance remain.
	 */
	private static boolean waitForOverlay;
	private static boolean videoRecording;
	private static boolean hideMuteButton;
	
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

	/**
	 * A thread is started only when none is held; the thread clears this field when its loop ends,
	 * so a later call can start a fresh one.
	 */
	private void showDurationTimer(){
		durationLayout.setVisibility(View.VISIBLE);
		if(durationTimer == null){
			durationTimer = new DurationTimerThread(this);
			durationTimer.start();
		}
	}

	/**
	 * INVISIBLE keeps the layout's space; stopTimer clears the loop flag and interrupts the
	 * current sleep, so the thread ends at its next check.
	 */
	private void hideDuration(){
		durationLayout.setVisibility(View.INVISIBLE);
		if(durationTimer != null && durationTimer.isAlive()){
			durationTimer.stopTimer();
		}
	}

	public void hideMuteButton(){
		muteButton.setVisibility(View.GONE);

	}

	public void hideDurationAsync(){
		new android.os.Handler(android.os.Looper.getMainLooper()).post(this::hideDuration);
	}

	private void onCancelClick(View View){
        RecordingController.getInstance(getActivity()).showDeleteDialog();
	}

	private void onDoneClick(View view) {
		if(!videoRecording){
            RecordingController.getInstance(getActivity()).returnToMainControl(false);
		}
	}

	/**
	 * When both the livestream and OSD fragments are found, the effects layout takes the OSD size
	 * and is centered, so an OSD of 1280 by 720 gives width 1280 and height 720; otherwise the
	 * layout fills its parent. The cast requires the layout's parent to be a RelativeLayout.
	 */
	private void updateLayoutSize(){
		LivestreamFragment livestreamFragment = (LivestreamFragment) getActivity().getSupportFragmentManager().findFragmentByTag("LivestreamFragment");
		OsdFragment osdFragment = (OsdFragment) getActivity().getSupportFragmentManager().findFragmentByTag("OSDFragment");
		if(livestreamFragment != null && osdFragment != null) {
			RelativeLayout.LayoutParams layoutParams =
					(RelativeLayout.LayoutParams) effectsLayout.getLayoutParams();
			layoutParams.height = osdFragment.getOsdHeight();
			layoutParams.width = osdFragment.getOsdWidth();
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			effectsLayout.setLayoutParams(layoutParams);

		} else {
			RelativeLayout.LayoutParams layoutParams =
					(RelativeLayout.LayoutParams) effectsLayout.getLayoutParams();
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			effectsLayout.setLayoutParams(layoutParams);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		PhototalkControlsBinding binding = PhototalkControlsBinding.inflate(layoutInflater, viewGroup, false);
		onBindBinding(binding);
        View rootView = binding.getRoot();

		doneButton = rootView.findViewById(R.id.done_button);
		doneButton.setOnClickListener(this::onDoneClick);

		OsdDrawingFragment osdDrawingFragment = (OsdDrawingFragment) getActivity().getSupportFragmentManager().findFragmentByTag("OSDDrawingFragment");

		muteButton = rootView.findViewById(R.id.mute_button);
		muteButton.setOnClickListener(new ViewClickListener(){
			@Override
			public void onViewClicked(View view) {
				// In legacy mode a tap only shows the guided access dialog.
				if(AppPreferences.isLegacyMode(getContext())){
					DialogUtils.showGuidedAccessDialog(getActivity());
					return;
				}

				// A tap does nothing unless a recording is running; then each recorder fragment
				// found toggles mute, and the icon follows that recorder's state after the toggle,
				// so with both present the camera recorder's state is shown last.
				if(RecordingController.getInstance(getActivity()).isRecording()){
                    LivestreamFragment livestreamFragment =
                            (LivestreamFragment) getActivity().getSupportFragmentManager().findFragmentByTag("LivestreamFragment");
					NativeCameraFragment cameraFragment =
							(NativeCameraFragment) getActivity().getSupportFragmentManager().findFragmentByTag("NativeCameraFragment");
					if(livestreamFragment != null) {
						livestreamFragment.getRecorder().toggleMute();
						updateMuteIcon(livestreamFragment.getRecorder().isMuted());
					}
					if(cameraFragment != null){
						cameraFragment.getRecorder().toggleMute();
						updateMuteIcon(cameraFragment.getRecorder().isMuted());
					}
                    // The drawing fragment's startRecording is also called on every such tap when
                    // that fragment exists.
                    if(osdDrawingFragment != null) {
                        osdDrawingFragment.startRecording();
                    }
				}
			}
		});

		durationLayout = rootView.findViewById(R.id.duration_layout);
        durationTextView = rootView.findViewById(R.id.duration_textView);
        muteImageView = rootView.findViewById(R.id.mute_imageView);

        // durationLayout must be assigned before this call, because runOnUiThread runs the step
        // immediately when already on the UI thread.
        showDurationOnUi();

		cancelButton = rootView.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this::onCancelClick);

		commentEditText = rootView.findViewById(R.id.comment_editText);
		commentEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			// Every keystroke renames the current file to the whole current text.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
                RecordingController.getInstance(getActivity()).renameCurrentFile(s.toString());
			}
		});
		
		effectsLayout = rootView.findViewById(R.id.effects_layout);
		updateLayoutSize();
		
		// Without WaitForOverlay the controls start disabled and are enabled 200 ms later; with it
		// they are enabled at once.
		if (!waitForOverlay) {
			disableControls();
			scheduleUiRefresh();
		} else {
			enableControls();
		}

		if(hideMuteButton){
            Log.d("PTalkControlFragment", "hiding mute button.");
			hideMuteButton();
		} else {
            Log.d("PTalkControlFragment", "not hiding mute button.");
		}
		
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getArguments() != null){
			waitForOverlay = getArguments().getBoolean(
					"WaitForOverlay", false);
			videoRecording = getArguments().getBoolean(
					"VideoRecording", false);
			hideMuteButton = getArguments().getBoolean(
					"HideMuteButton", false);
            Log.d("PTalkControlFragment", "hiding mute button: " + hideMuteButton);
		}

		pttViewModel = new ViewModelProvider(getActivity()).get(ControlViewModel.class);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// shutdownNow drops the 200 ms re-enable if it has not run yet.
		scheduler.shutdownNow();
		// hideDuration is posted because it touches views; when it runs, it also stops the timer
		// thread.
		hideDurationAsync();
	}

	public void disableControls(){
		doneButton.setEnabled(false);
		muteButton.setEnabled(false);
		cancelButton.setEnabled(false);
	}

	public void enableControls(){
		doneButton.setEnabled(true);
		muteButton.setEnabled(true);
		cancelButton.setEnabled(true);
	}

	private void showDurationOnUi(){
		getActivity().runOnUiThread(this::showDurationTimer);
	}

	private void enableControlsOnUi(){
		getActivity().runOnUiThread(this::enableControls);
	}

	/**
	 * The delayed task runs on a scheduler thread, so it reaches the UI thread through
	 * enableControlsOnUi.
	 */
	public void scheduleUiRefresh(){
		Runnable runnable = this::enableControlsOnUi;
		scheduler.schedule(runnable, 200, TimeUnit.MILLISECONDS);
	}

	/**
	 * false shows mic_on with the mute background; true shows mic_off with the unmute background.
	 */
	public void updateMuteIcon(boolean mute){
		Log.i("PTalkControlFragment", "Toggling mute mic UI");
		if(!mute){
			muteImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.mic_on));
			muteButton.setBackgroundDrawable(
					getResources().getDrawable(R.drawable.ic_hqxbutton_mute_background));
		} else {
			muteImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.mic_off));
			muteButton.setBackgroundDrawable(
					getResources().getDrawable(R.drawable.ic_hqxbutton_unmute_background));
		}
	}

	public void pauseEffects(){
		VideoControlFragment.DurationTimer.pause();
	}
	
	public void resumeEffects(){
		VideoControlFragment.DurationTimer.resumeTimer();
	}

	@Override
	public void cancel() {
		if(!AppPreferences.isLegacyMode(getContext()) && !videoRecording) RecordingController.getInstance(getActivity()).showDeleteDialog();
	}

	protected void onBindBinding(ViewBinding binding){

	}

	/**
	 * paused and elapsedSeconds are static, so all instances share them, and each run() restarts
	 * the count at 0; the owner is held weakly, so the thread does not keep the fragment
	 * reachable.
	 */
	public static class DurationTimerThread extends Thread {
		private static boolean paused = false;
		private static float elapsedSeconds;
		private boolean running = false;
		private WeakReference ownerRef;

		DurationTimerThread(PttControlFragment owner){
			this.ownerRef = new WeakReference(owner);
		}

		public void stopTimer(){
			running = false;
			this.interrupt();
		}

		private void updateDurationText(){
			// For example, 3725 seconds gives hours 1, minutes 125 / 60 = 2 and seconds 125 % 60 =
			// 5, shown as "1:02:05"; hours are not padded.
			int hours = (int)Math.floor(elapsedSeconds/3600f);
			int minutes = (int)Math.floor((elapsedSeconds%3600f)/60f);
			int seconds = (int)Math.floor((elapsedSeconds%3600f)%60f);

			getDurationTextView((PttControlFragment) ownerRef.get()).setText(hours + ":" + String.format("%02d", minutes) + ":" + String.format("%02d",seconds));
		}

		@Override
		public void run() {
			running = true;
			elapsedSeconds = 0;

			// The count goes up once per pass, followed by a 1000 ms sleep; while paused the count
			// holds but the loop keeps sleeping, and an interrupt ends the sleep early so that
			// running is checked again.
			while(running){
				if(!paused) {
					elapsedSeconds++;
					if (ownerRef.get() != null && ((PttControlFragment) ownerRef.get()).getActivity() != null) {
						((PttControlFragment) ownerRef.get()).getActivity().runOnUiThread(this::updateDurationText);
					}
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {

				}
			}
			// Clears the owner's field after the loop, so showDurationTimer can start a new
			// thread.
			setDurationTimer((PttControlFragment) ownerRef.get(), null);
		}
	}


	static TextView getDurationTextView(PttControlFragment fragment){
		return fragment.durationTextView;
	}

	static void setDurationTimer(PttControlFragment fragment,
                                         DurationTimerThread timer){
		fragment.durationTimer = timer;
	}
}
