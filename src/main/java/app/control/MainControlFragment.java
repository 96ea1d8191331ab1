/*
 * Shows three permission-aware buttons; each tap reports a user interaction to the activity-scoped
 * ControlViewModel and then runs its left, right or center action. onAttach subscribes to the
 * ConnectionViewModel's connected flag, which enables or dims the buttons, and to the fullscreen
 * state, which shows the button row or fades it out. onCreateView wires the buttons, starts them
 * dimmed and schedules a one-time check 100 ms later that enables them if the connection is
 * already up. Enabling and disabling are always posted to the main looper, so any thread may
 * request them.
 */
package app.control;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import androidx.viewbinding.ViewBinding;

import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.UiHiderTimer;
import com.jalrerel.hqxlivestream.customView.PermissionImageView;

import app.ui.FullscreenHideable;
import app.ui.ViewAnimationUtils;
import app.databinding.MainControlsBinding;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import connection.ConnectionViewModel;
import control.ControlViewModel;

public class MainControlFragment extends BaseControlFragment implements FullscreenHideable {
	private PermissionImageView leftButton;
	private PermissionImageView rightButton;
	private PermissionImageView centerButton;
	private LinearLayout buttonLayout;
    private ConnectionViewModel streamViewModel;
    private ControlViewModel controlViewModel;
    
    /**
     * Disables each button and drops it to half opacity; a button that is still null because
     * onCreateView has not assigned it is skipped.
     */
    private void disableButtons() {
        if (centerButton != null) {
            centerButton.setEnabled(false);
            centerButton.setAlpha(0.5f);
        }
        if (leftButton != null) {
            leftButton.setEnabled(false);
            leftButton.setAlpha(0.5f);
        }
        if (rightButton != null) {
            rightButton.setEnabled(false);
            rightButton.setAlpha(0.5f);
        }
    }
    
    private void enableButtons() {
        if (centerButton != null) {
            centerButton.setEnabled(true);
            centerButton.setAlpha(1.0f);
        }
        if (leftButton != null) {
            leftButton.setEnabled(true);
            leftButton.setAlpha(1.0f);
        }
        if (rightButton != null) {
            rightButton.setEnabled(true);
            rightButton.setAlpha(1.0f);
        }
        Log.i("MainControlFragment", "Buttons enabled");
    }

    /**
     * This only enables; a false value leaves the buttons as they are, because disabling is left
     * to the connected observer.
     */
    private void showIfStreamReady(){
        if(streamViewModel.connected.getValue()){
            showButtons();
        }
    }

    /**
     * true posts the enable step and false posts the disable step, so the change appears on a
     * later main-loop turn.
     */
    private void onStreamStateChanged(Boolean enabled){
        if(enabled){
            showButtons();
        } else {
            hideButtons();
        }
    }

    private void onFullscreenChanged(Boolean enabled){
        setVisibilityForFullscreen(enabled);
    }

	/**
	 * The interaction is reported before the action runs; requireActivity() throws when the
	 * fragment is detached.
	 */
	private void onLeftClick(View View) {
		controlViewModel.onUserInteraction();
        controlViewModel.onLeftAction(requireActivity());
	}

	private void onRightClick(View View) {
		controlViewModel.onUserInteraction();
        controlViewModel.onRightAction(requireActivity());
	}

	private void onCenterClick(View View) {
		controlViewModel.onUserInteraction();
        controlViewModel.onCenterAction(requireActivity());
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                   Bundle bundle) {
		// The binding is inflated without attaching to viewGroup, because the fragment manager
		// attaches the returned root view itself.
		ViewDataBinding binding = MainControlsBinding.inflate(layoutInflater, viewGroup, false);
        View rootView = binding.getRoot();

        // This subclass hook runs before any view lookup; the default here does nothing.
        onBindBinding(binding);
        
        buttonLayout = rootView.findViewById(R.id.control_inner_layout);
        
        leftButton = buttonLayout.findViewById(R.id.left_button);
        // Storage and microphone permissions are added to each button before its click listener is
        // set.
        leftButton.addStoragePermissions();
        leftButton.addMicrophonePermission();
        leftButton.setOnClickListener(this::onLeftClick);
        
        rightButton = buttonLayout.findViewById(R.id.right_button);
        rightButton.addStoragePermissions();
        rightButton.addMicrophonePermission();
        rightButton.setOnClickListener(this::onRightClick);
        
        centerButton = buttonLayout.findViewById(R.id.center_button);
        centerButton.addStoragePermissions();
        centerButton.addMicrophonePermission();
        centerButton.setOnClickListener(this::onCenterClick);

        onViewsCreated();
        
        // Buttons start dimmed; the delayed check scheduled next enables them if the stream is
        // already connected.
        hideButtons();
        
        scheduleDelayedUpdate();
        
        return rootView;
	}
	
	/**
	 * This only posts the work, so the buttons change when the main looper runs it, not before
	 * this call returns.
	 */
	public void hideButtons() {new android.os.Handler(android.os.Looper.getMainLooper()).post(this::disableButtons);}
	
	public void showButtons() {
	    new android.os.Handler(android.os.Looper.getMainLooper()).post(this::enableButtons);
    }

	@Override
	public void onAttach(Context hostContext) {
		super.onAttach(hostContext);
		// Both view models use getActivity() as their owner; both observers use this fragment.
		streamViewModel = new ViewModelProvider(getActivity()).get(ConnectionViewModel.class);
		controlViewModel = new ViewModelProvider(getActivity()).get(ControlViewModel.class);
        streamViewModel.connected.observe(this, this::onStreamStateChanged);
        controlViewModel.getFullscreenState().observe(this, this::onFullscreenChanged);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		String uniqueid = getHideableId();
		UiHiderTimer.Companion.cancelScheduledHide(uniqueid);
	}

	@Override
	public String getHideableId() {
		// The id is getId() written in decimal.
		int rootViewId = getId();
		return Integer.toString(rootViewId);
	}

	/**
	 * These are empty hooks for subclasses: onBindBinding receives the inflated binding, and
	 * onViewsCreated runs after the buttons are wired.
	 */
	protected void onBindBinding(ViewBinding binding){

	}

	public void onViewsCreated(){

	}

    private void runVisibilityCheck(){
        // requireActivity() must be non-null when the timer fires, 100 ms after F0.
        requireActivity().runOnUiThread(MainControlFragment.this::showIfStreamReady);
    }

    /**
     * Each call creates a one-thread scheduler, schedules the check 100 ms out and calls shutdown
     * at once; a default ScheduledThreadPoolExecutor still runs delayed tasks that were already
     * scheduled, and its thread then ends.
     */
    public void scheduleDelayedUpdate(){
        Runnable runnable = this::runVisibilityCheck;
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        executor.schedule(runnable, 100, TimeUnit.MILLISECONDS);
        executor.shutdown();
    }

	@Override
	public void setVisibilityForFullscreen(boolean visible) {
		// Returns early while onCreateView has not yet found the layout; true shows and enables
		// the row, and false fades it out with 400 as the duration argument.
		if(buttonLayout == null) return;
		if(visible) {
			ViewAnimationUtils.showAndEnable(buttonLayout);
		} else {
			ViewAnimationUtils.fadeOutAndHide(buttonLayout, 400);
		}
	}
}
