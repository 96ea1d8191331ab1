/*
 * Shows the reel control panel and binds the activity-scoped ReelControlsViewModel into the
 * data-bound layout. Typing in the note field feeds the model's NoteState LiveData. Observing that
 * LiveData shows or hides the text layout and the keyboard. Values from
 * connectionManager.sondeStatusLiveData are stored as the note's visibility. A one-thread
 * scheduler sends SondeCommand every two seconds while AuthCommand is authenticated; it starts in
 * onViewCreated and is cancelled in onDestroyView and onDestroy. onCommandResult moves results to
 * the UI thread, where a SondeCommand status swaps the sonde icon and any other command hides the
 * note layout.
 */
package app.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;
import com.jalrerel.hqxlivestream.ReelCommand.RotateCommand;

import app.databinding.ControlPanelBinding;
import app.ui.SseVersion;

import bluetooth.model.MonitorState;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import com.android.volley.Request;

public class ReelControlsFragment extends Fragment {
    public static final String TAG = "l";

    private ImageView sondeIcon;

    /**
     * One thread, so polls run one at a time. It lives as long as the fragment, not the view, so a
     * recreated view can schedule on it again; onDestroy shuts it down.
     */
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    /**
     * Handle of the repeating poll. onDestroyView cancels it without interrupting a running poll;
     * onDestroy cancels it with an interrupt.
     */
    private ScheduledFuture pollTask;

    private EditText noteEditText;
    private RelativeLayout textLayout;
    private ReelControlsViewModel viewModel;

    private ImageView flipIcon;
    private AuthCommand reelCommander;

    /**
     * Stores an Integer from sondeStatusLiveData as the NoteState visibility and re-emits the same
     * object with setValue, so updateKeyboard runs. Because it uses setValue, it must run on the
     * main thread, which is where LiveData delivers to observers. getValue is never null here,
     * because getNoteState seeds a fresh NoteState on first use.
     */
    private void setNoteMode(Integer mode) {
        NoteState state = viewModel.getNoteState().getValue();
        state.setVisibility(mode);
        viewModel.getNoteState().setValue(state);
    }

    /**
     * Runs on the executor thread every two seconds. While not authenticated it sends nothing, so
     * the icon keeps its last state.
     */
    private void pollSondeStatus() {
        if(AuthCommand.isAuthenticated()) {
            reelCommander.sendCommand("SondeCommand", Request.Method.GET, null);
        }
    }

    /**
     * Runs on the UI thread via onCommandResult. For SondeCommand, "0" selects the off drawable
     * and "1" the on drawable. Any other status, a missing key or a JSON error leaves the icon as
     * it is. Any other command key hides the note layout and the soft keyboard.
     */
    private void handleCommandResponse(String commandKey, JSONObject result) {

        if(commandKey.equals("SondeCommand")) {
            try {
                String status = result.getString("status");

                if(status.equals("0")) {
                    sondeIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.sonde_off));
                } else if(status.equals("1")) {
                    sondeIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.sonde_on));
                }
            } catch (Exception e) {
                // leave the icon unchanged
            }
        }
        else {
            Log.i(TAG, "Hiding Text Layout");
            textLayout.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textLayout.getWindowToken(), 0);
        }
    }

    /**
     * Copies the NoteState visibility onto the text layout. Only View.GONE also hides the soft
     * keyboard; View.INVISIBLE hides the layout but leaves the keyboard up.
     */
    private void updateKeyboard(NoteState state) {
        Log.i(TAG, "Keyboard changed: " + state.getText() + " IsShowing: " + state.getVisibility());
        textLayout.setVisibility(state.getVisibility());
        if(state.getVisibility() == View.GONE) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textLayout.getWindowToken(), 0);
        }
    }

    /**
     * Rotation is wired only when compareVersions returns something other than -1 against
     * ROTATE_COMMAND_VERSION_V4. On -1 the icon is greyed with a MULTIPLY filter and a tap shows a
     * toast. If a NullPointerException is thrown there, no listener is set.
     */
    private void setupFlipButton() {
        try {
            if(SseVersion.compareVersions(MonitorState.Companion.getVersionNumbers(), SseVersion.ROTATE_COMMAND_VERSION_V4.getVersion()) != -1) {
                flipIcon.setOnClickListener(v -> onRotateClick(v));
            } else {
                flipIcon.setOnClickListener(v -> onFlipUnsupported(v));
                flipIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
        } catch (NullPointerException e) {
            // no device version known yet; leave the button as it is
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        ControlPanelBinding binding = DataBindingUtil.inflate(inflater,
                R.layout.activity_reel_controls, container, false);

        // Scoping to the activity makes this the same model instance that other fragments of the
        // activity get, and it survives recreation of this fragment.
        viewModel = new ViewModelProvider(getActivity()).get(ReelControlsViewModel.class);

        binding.setVariable(23, viewModel);
        binding.setHandler(viewModel);
        // Without a lifecycle owner, LiveData expressions in the layout would not refresh.
        binding.setLifecycleOwner(this);

        View view = binding.getRoot();

        this.reelCommander = new AuthCommand(getActivity());

        this.flipIcon = view.findViewById(R.id.flip_imageView);
        setupFlipButton();
        this.sondeIcon = binding.screenshotButton;

        noteEditText = view.findViewById(R.id.editText);

        noteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke sends the whole field text through NoteState.setText, which also
                // transmits it. postValue re-emits the same object later on the main thread, which
                // runs updateKeyboard.
                NoteState state = viewModel.getNoteState().getValue();
                state.setText(noteEditText.getText().toString());
                viewModel.getNoteState().postValue(state);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        textLayout = view.findViewById(R.id.text_layout);

        // The view lifecycle owner detaches both observers when the view is destroyed, so they
        // never touch views from an earlier inflation.
        viewModel.getNoteState().observe(getViewLifecycleOwner(), (NoteState state) -> onKeyboardStateChanged(state));
        MyApplication.connectionManager.sondeStatusLiveData.observe(getViewLifecycleOwner(), (Integer mode) -> setNoteMode(mode));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(pollTask != null) {
            // Passing true interrupts a poll that is mid-run. shutdown then lets the single thread
            // end.
            pollTask.cancel(true);
        }

        if(executor != null) {
            executor.shutdown();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(pollTask != null) {
            // Passing false lets a running poll finish. The executor stays alive because
            // onViewCreated schedules a new task if the view is created again.
            pollTask.cancel(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // First run after two seconds, then every two seconds. If a run throws, the scheduler
        // suppresses all later runs.
        pollTask = executor.scheduleAtFixedRate(() -> pollSondeStatus(), 2, 2, TimeUnit.SECONDS);
    }

    private void onKeyboardStateChanged(NoteState state) {
        updateKeyboard(state);
    }

    private void onRotateClick(View v) {
        // Sends RotateCommand with 0 through a new sender.
        AuthCommand reelSend = new AuthCommand(getContext());
        // Uses a new AuthCommand built from the fragment's current context, not the one created in
        // onCreateView.
        reelSend.sendCommand("RotateCommand", Request.Method.GET, RotateCommand.RotateCommandCompanion.createRotateBundle(true));
    }
    private void onFlipUnsupported(View v) {
        Toast.makeText(getContext(), getResources().getString(R.string.version_not_supported), Toast.LENGTH_LONG).show();
    }

    public static ReelControlsFragment newInstance() {
        return new ReelControlsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Can be called from any thread, but the fragment must still be attached, since getActivity
     * supplies the UI thread.
     */
    public void onCommandResult(String command, JSONObject result) {
        getActivity().runOnUiThread(() -> this.handleCommandResponse(command, result));
    }
}
