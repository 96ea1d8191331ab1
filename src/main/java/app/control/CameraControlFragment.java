/*
 * Runs the photo-mode control panel. It inflates the layout, wires the touch and button handlers,
 * and copies the comment field into the current recording's file name through RecordingController.
 * onCreateView disables the buttons, and a single-thread scheduler re-enables them 200 ms later on
 * the UI thread; onDestroy shuts that scheduler down. Done and cancel first read the legacy-mode
 * preference, and when it is set they show a guided-access dialog instead of acting. onResume
 * refills the comment field from the media database, keyed by the parent folder of the recorder's
 * current file.
 */
package app.control;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import app.databinding.CameraControlsBinding;
import app.media.AppPreferences;
import app.recording.RecordingController;
import com.jalrerel.hqxlivestream.DialogUtils;
import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.OsdFragment;
import com.jalrerel.hqxlivestream.R;
import livestream.LivestreamFragment;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import control.ControlViewModel;

public class CameraControlFragment extends BaseControlFragment implements Cancelable {

    private ImageView doneButton;
    private ImageView phototalkButton;
    public ImageView cancelButton;
    private EditText commentEditText;

    public RelativeLayout controlLayout;
    public LinearLayout effectsLayout;

    /**
     * Single-thread pool used only for the delayed button enable. It is shut down in onDestroy.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ControlViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("CameraControlFragment", "ptalk frag inflated");
        super.onCreate(savedInstanceState);
        // The provider is scoped to the activity, so this is the same ControlViewModel instance
        // that VideoControlFragment obtains in the same activity.
        viewModel = new ViewModelProvider(getActivity()).get(ControlViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        CameraControlsBinding binding = CameraControlsBinding.inflate(inflater, parent, false);

        // Hook that is empty here; an override receives the binding before any view is looked up.
        this.bindBinding(binding);

        View view = binding.getRoot();

        this.controlLayout = view.findViewById(R.id.control_layout);
        // Touching the panel background reports the panel as unfocused to the inherited
        // focusListener.
        this.controlLayout.setOnTouchListener(this::onControlTouch);

        this.doneButton = view.findViewById(R.id.done_button);
        this.doneButton.setOnClickListener(this::onDoneClicked);

        this.phototalkButton = view.findViewById(R.id.phototalk_button);
        this.phototalkButton.setOnClickListener(this::onPhototalkClicked);

        this.cancelButton = view.findViewById(R.id.cancel_button);
        this.cancelButton.setOnClickListener(this::onCancelClicked);
        this.effectsLayout = view.findViewById(R.id.effects_layout);
        // Must run after effectsLayout is assigned on the line above, because updatePreviewLayout
        // reads and rewrites its layout params.
        this.updatePreviewLayout();

        this.commentEditText = view.findViewById(R.id.comment_editText);
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The focus check matters because setText in onResume also fires this watcher.
                // Only typing by the user, while the field has focus, renames the file, so loading
                // a stored comment does not trigger a rename.
                if (commentEditText.isFocused()) {
                    try {
                        // A NullPointerException from the rename is logged and swallowed, so
                        // typing before the recorder is ready does not crash the panel.
                        RecordingController.getInstance(getActivity()).renameCurrentFile(s.toString());
                    } catch (NullPointerException ignored) {
                        Log.e("CameraControlFragment", "Media recorder not ready to receive comments.");
                    }
                    // Report the field as unfocused to the focus listener.
                    focusListener.onFocusChange(commentEditText, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Disable the controls until the delayed enable runs.
        this.disableButtons();

        // Schedule the enabling of the buttons after a short delay.
        this.scheduleEnableButtons();

        return view;
    }

    private boolean onControlTouch(View view, MotionEvent motionEvent) {
        this.focusListener.onFocusChange(view, false);
        // Returning false leaves the touch unconsumed, so the layout's normal touch handling still
        // runs after the focus report.
        return false;
    }

    private void onCancelClicked(View view) {
        this.cancel();
    }

    private void onDoneClicked(View view) {
        boolean legacyMode = AppPreferences.isLegacyMode(this.getContext());

        if (!legacyMode) {
            // In the non-legacy path the capture is requested through the shared view model first,
            // then the recording session is finished.
            this.viewModel.requestCapture(this.requireActivity());
            RecordingController recordingController = RecordingController.getInstance(this.getActivity());

            recordingController.finishRecordingSession();
        } else {
            DialogUtils.showGuidedAccessDialog(this.getActivity());
        }
    }

    private void onPhototalkClicked(View view) {
        RecordingController recordingController = RecordingController.getInstance(this.getActivity());
        // Starts a recording only when none is running, so repeated taps do not restart it.
        if (!recordingController.isRecording()) {
            recordingController.startRecording(3, 2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            RecordingController recordingController = RecordingController.getInstance(this.getActivity());
            // Throws NullPointerException if there is no current file yet; the catch below turns
            // that into a log line and leaves the field unchanged.
            File curFile = recordingController.getCurrentFile().getParentFile();
            String latestComment = MyApplication.mediaDatabase.getMediaComment(curFile);
            this.commentEditText.setText(latestComment);
        } catch (NullPointerException ignored) {
            Log.e("CameraControlFragment", "Media recorder file not ready.");
        }
    }

    @Override
    public void onDestroy() {
        // shutdownNow also cancels an enable task that is still pending, for example when the
        // fragment is destroyed within 200 ms of creating its view.
        this.scheduler.shutdownNow();
        super.onDestroy();
    }

    /**
     * Cancels the flow when the "cancel" button is clicked.
     */
    @Override
    public void cancel() {
        boolean legacyMode = AppPreferences.isLegacyMode(this.getContext());

        // In the non-legacy path nothing is discarded directly; the recorder's discard dialog
        // decides.
        if (!legacyMode) {
            RecordingController recordingController = RecordingController.getInstance(this.getActivity());
            recordingController.showDiscardDialog();
        } else {
            DialogUtils.showGuidedAccessDialog(this.getActivity());
        }
    }

    /**
     * Disables all of the control buttons.
     */
    public void disableButtons() {
        this.cancelButton.setEnabled(false);
        this.doneButton.setEnabled(false);
        this.phototalkButton.setEnabled(false);
    }

    /**
     * Enables all of the control buttons.
     */
    public void enableButtons() {
        this.cancelButton.setEnabled(true);
        this.doneButton.setEnabled(true);
        this.phototalkButton.setEnabled(true);
    }

    public void scheduleEnableButtons() {
        Runnable task = this::runEnableButtons;
        // The buttons stay disabled for 200 ms after the view is built.
        this.scheduler.schedule(task, 200, TimeUnit.MILLISECONDS);
    }

    private void runEnableButtons() {
        // The task runs on the scheduler thread, and views may only be changed on the UI thread,
        // hence runOnUiThread.
        this.getActivity().runOnUiThread(this::enableButtons);
    }

    /**
     * Update layout to match preview dimensions.
     */
    private void updatePreviewLayout() {
        final LivestreamFragment liveFrag = (LivestreamFragment) this.getActivity().getSupportFragmentManager().findFragmentByTag("LivestreamFragment");
        final OsdFragment infoFrag = (OsdFragment) this.getActivity().getSupportFragmentManager().findFragmentByTag("OSDFragment");
        // If either the livestream or the OSD fragment is absent, both dimensions are set to -1
        // (MATCH_PARENT) and the effects layout fills its parent.
        if (liveFrag == null || infoFrag == null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.effectsLayout.getLayoutParams();
            params.height = -1;
            params.width = -1;
            this.effectsLayout.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.effectsLayout.getLayoutParams();
            // Otherwise the effects layout takes the OSD's pixel size and is centred, so it covers
            // exactly the OSD area.
            params.height = infoFrag.getOsdHeight();
            params.width = infoFrag.getOsdWidth();
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.effectsLayout.setLayoutParams(params);
        }
    }

    protected void bindBinding(ViewBinding binding) {
    }

}
