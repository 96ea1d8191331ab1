/*
 * Draws a clock, a distance counter, a tilt indicator and a draggable user-text overlay on top of
 * a live stream, and copies that display into the shared frame buffer. Device messages enter
 * through dispatchMessage, which parses the JSON, sets request flags on the activity-scoped view
 * model and passes values to the update methods. Those methods check the flags and preferences and
 * post view changes to the UI thread. Two timers started in onResume and cancelled in onStop
 * refresh the clock every 500 ms and copy the display every 100 ms. newInstance must be used so
 * that the static handler points at the live fragment.
 */
package com.jalrerel.hqxlivestream;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;
import com.jalrerel.hqxlivestream.customView.osd.OSD;
import com.jalrerel.hqxlivestream.customView.osd.OsdDragSource;
import com.jalrerel.hqxlivestream.customView.osd.OsdEditableTextView;
import com.jalrerel.hqxlivestream.customView.osd.OsdTextView;
import com.jalrerel.hqxlivestream.customView.osd.TiltSenseOsd;

import app.reel.CameraStatus;

import app.ui.OverlayInfo;
import app.ui.SseVersion;

import app.media.AppPreferences;

import bluetooth.model.MonitorState;
import bluetooth.model.ProductModel;

import app.settings.SettingsViewModel;

import livestream.FrameBuffer;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Request;

//handles events
public class OsdFragment extends Fragment implements OSD.OsdPositionListener {

    /**
     * Scoped to the activity, so the request flags, counter mode and overlay survive when this
     * fragment's view is recreated.
     */
    private OsdViewModel model;
    private OsdTextView clockView;
    private OsdTextView distanceView;
    private TiltSenseOsd gravityView;
    /**
     * Overwritten on every clock tick by updateClock from the date preference, so this initial
     * pattern is only used until the first tick.
     */
    private String dateFormatPattern = "hh:mm:ss a / MM-dd-yyyy";
    private SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.getDefault());
    private Timer pollTimer;
    private Timer clockTimer;
    private OSD osd;
    /**
     * Only newInstance assigns this, and each call points it at the newest fragment.
     */
    public static OsdHandler handler;
    /**
     * Sentinel distance: updateDistance returns without changing anything when it receives this
     * value.
     */
    private final int noValue = Integer.MAX_VALUE;
    private SettingsViewModel settingsModel;
    /**
     * When true, saveUserText sends no PUT.
     */
    private boolean savePending = false;


    public OsdFragment() {
    }

    /**
     * Replaces the static handler so that handler messages reach this instance rather than an
     * earlier one.
     */
    public static OsdFragment newInstance() {
        OsdFragment fragment = new OsdFragment();
        handler = new OsdHandler(fragment);
        return fragment;

    }

    /**
     * Both view models come from the activity's provider, so every fragment of that activity gets
     * the same instances.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        model = new ViewModelProvider(getActivity()).get(OsdViewModel.class);
        settingsModel = new ViewModelProvider(getActivity()).get(SettingsViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_osd, container, false);
        osd = view.findViewById(R.id.osd);
        osd.setDrawingCacheEnabled(true);
        osd.setOSDListener(this);
        setHasOptionsMenu(true);

        // The tilt view is added hidden and cannot be dragged; applyVisibilityOnUi then decides
        // from the current flags and preferences whether it is shown.
        gravityView = new TiltSenseOsd(osd);
        gravityView.setId(View.generateViewId());
        gravityView.setVisibility(View.INVISIBLE);
        gravityView.disableDrag();
        osd.addView(gravityView);
        applyVisibilityOnUi(gravityView);

        distanceView = new OsdTextView(osd, 0.07f, 0.007f, Color.WHITE);
        distanceView.setId(View.generateViewId());
        distanceView.lock();
        osd.addView(distanceView);
        distanceView.setVisibility(View.INVISIBLE);
        // Seeds the distance text with 0 in the stored counter mode; this does nothing when saving
        // is suppressed or there is no activity.
        updateDistance(model.counterMode, 0);


        clockView = new OsdTextView(osd, 0.07f, 0.007f, Color.WHITE);
        clockView.setId(View.generateViewId());
        clockView.lock();
        osd.addView(clockView);
        clockView.setVisibility(View.INVISIBLE);
        updateClock();

        // Each time the ready flag turns true, the count and power queries are sent again.
        MonitorState.Companion.getReady().observe(getViewLifecycleOwner(), value -> onReadyChanged((Boolean) value));
        // Requires updateLiveData to already hold a value when the view is created.
        MyApplication.UpdateState updateState = MyApplication.updateLiveData.getValue();
        updateState.getCameraViewModel().getCameraStatusLiveData().observe(getViewLifecycleOwner(), value -> onStatusChanged((CameraStatus) value));

        return osd;
    }

    /**
     * Takes the editable text view returned by getInstance, using the same arguments as
     * attachTextView, off the OSD before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        OsdEditableTextView unsaved = OsdEditableTextView.getInstance(osd, 0.07f, 0.007f, Color.WHITE);
        osd.removeView(unsaved);
    }

    /**
     * Resending the queries here refreshes the display after the fragment returns. The start
     * methods do nothing while their timer exists, so repeated resumes never stack timers.
     */
    @Override
    public void onResume() {
        super.onResume();
        sendInitialCommands();
        startClockTimer();
        startPollTimer();

    }

    /**
     * A cancelled Timer cannot be scheduled again, so each field is cleared to let onResume build
     * a new one.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (clockTimer != null) {
            clockTimer.cancel();
            clockTimer = null;
        }
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * Holds the fragment only weakly, so a pending message does not keep a destroyed fragment
     * alive. Message code 2 hides the tilt and distance views; every other code is ignored.
     */
    public static class OsdHandler extends Handler {
        private WeakReference ownerRef;

        OsdHandler(OsdFragment owner) {
            ownerRef = new WeakReference(owner);

        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the fragment has been garbage collected, in which case the message is
            // dropped.
            OsdFragment owner = (OsdFragment) ownerRef.get();
            if (owner == null) {
                return;
            }
            switch(msg.what) {
                case 2:
                    hideFromHandler(owner);
                    break;
            }
        }
    }

    /**
     * Shared state between message parsing and display. dispatchMessage and the fragment set the
     * request flags, and applyVisibility and the update methods read them to decide what is shown
     * and updated. getTag exposes the user text through OverlayInfo.
     */
    public static class OsdViewModel extends ViewModel implements OverlayInfo {
        /**
         * applyVisibility shows any view this list contains in display modes 1 and 2, and
         * refreshViews resets each entry.
         */
        public ArrayList textViews = new ArrayList<OsdTextView>();
        private OsdEditableTextView overlay;
        boolean distanceRequested = false;
        boolean pitchEnabled = false;
        boolean tiltRequested = false;
        boolean videoRequested = false;
        boolean overlayRequested = false;
        public int defaultMode = 4;
        /**
         * When true, the distance, clock, pitch, roll and tilt updates all return before touching
         * any view.
         */
        boolean saveSuppressed = false;

        /**
         * Last mode passed to updateDistance. In mode 1 the formatters wrap short readings in
         * square brackets.
         */
        int counterMode = 0;
        String userText = "";

        public final MutableLiveData<Double> angleValue = new MutableLiveData<>(5.0);
        public final MutableLiveData<Float> scaleValue = new MutableLiveData<>(30f);
        public final MutableLiveData<OsdDragSource> itemValue = new MutableLiveData<>();
        public final MutableLiveData<Integer> colorValue = new MutableLiveData<>(Color.WHITE);

        /**
         * Always clears the user text, but forgets the overlay only when it is the given view. It
         * expects overlay to be set when called.
         */
        void removeTextView(OsdTextView t) {
            this.setUserText("");
            if (overlay.equals(t)) {
                overlay = null;
            }
        }

        /**
         * Clears the tilt, distance, video and overlay requests; pitchEnabled is left as it is.
         */
        void resetRequests() {
            clearTilt();
            clearDistanceRequest();
            videoRequested = false;
            overlayRequested = false;
        }

        /**
         * LiveData.setValue must run on the main thread, so callers use this only from UI-thread
         * code.
         */
        public void setItem(OsdDragSource item) {
            itemValue.setValue(item);
        }


        public int getCounterMode() {
            return counterMode;
        }

        @Override
        public String getTag() {
            return userText;
        }

        @Override
        public OsdTextView getOverlayView() {
            return overlay;
        }

        void requestOverlay() {
            overlayRequested = true;
        }

        void requestDistance() {
            distanceRequested = true;
        }

        void requestVideo() {
            videoRequested = true;
        }

        void requestTilt() {
            tiltRequested = true;
        }


        boolean isSaveSuppressed() {
            return saveSuppressed;
        }

        boolean isOverlayRequested() {
            return overlayRequested;
        }

        boolean isDistanceRequested() {
            return distanceRequested;
        }

        boolean isVideoRequested() {
            return videoRequested;
        }

        boolean isPitchEnabled() {
            return pitchEnabled;
        }

        boolean isTiltRequested() {
            return tiltRequested;
        }

        void clearDistanceRequest() {
            distanceRequested = false;
        }

        void clearTilt() {
            tiltRequested = false;
        }

        public void setUserText(String text) {
            userText = text;
        }
    }

    public int getOsdHeight() {
        return osd.getOSDHeight();
    }

    public int getOsdWidth() {
        return osd.getOSDWidth();
    }

    /**
     * Fires on every change of the ready flag, but only a true value resends the initial queries.
     */
    private void onReadyChanged(Boolean isReady) {

        if (isReady) {
            sendInitialCommands();
        }

    }

    /**
     * The status value itself is not read; the streaming flag is taken from the application's
     * update state instead. While streaming, tilt is requested and the indicator is reset to +0.
     * Otherwise the request is cleared and the view is hidden.
     */
    private void onStatusChanged(CameraStatus status) {
        MyApplication.UpdateState state = MyApplication.updateLiveData.getValue();
        if (state.isCameraStreaming()) {
            model.requestTilt();
            applyVisibilityOnUi(gravityView);
            updateGravity("+", 0);
        } else {
            model.clearTilt();
            applyVisibilityOnUi(gravityView);
        }
    }

    /**
     * Clearing the requests keeps applyVisibility from showing these views again until a new
     * message requests them.
     */
    private void hideViews() {
        gravityView.setVisibility(View.INVISIBLE);
        distanceView.setVisibility(View.INVISIBLE);
        model.resetRequests();
    }

    static void hideFromHandler(OsdFragment fragment) {
        fragment.hideViews();
    }

    private void sendInitialCommands() {
        // Sends the count and power GET queries only after authentication; otherwise it sends
        // nothing.
        if (!AuthCommand.isAuthenticated()) {
            return;
        }
        (new AuthCommand(getContext())).sendCommand("CountCommand", Request.Method.GET, null);
        (new AuthCommand(getContext())).sendCommand("PowerCommand", Request.Method.GET, null);
    }

    /**
     * Callers include the timer threads, so the visibility decision is posted to the UI thread. A
     * null activity means the fragment is detached, and nothing is done.
     */
    private void applyVisibilityOnUi(View view) {
        if (getActivity() == null) {
            return;
        }
        if (!AuthCommand.isAuthenticated()) {
            getActivity().runOnUiThread(() -> view.setVisibility(View.INVISIBLE));
            return;
        }
        getActivity().runOnUiThread(() -> applyVisibility(view));
    }

    /**
     * Display modes 1 and 2 follow identical rules, and every other mode hides the view. In those
     * modes the clock, the overlay and the listed text views are always shown, distance needs a
     * request, and tilt needs a request plus the tilt-key preference. Example: in mode 2 with
     * distance requested, distanceView becomes visible; in mode 0 it stays hidden.
     */
    private void applyVisibility(View view) {
        if (!AuthCommand.isAuthenticated()) {
            view.setVisibility(View.INVISIBLE);
            return;
        }
        switch (getOsdMode()) {
            case 1:
                if (view.equals(gravityView)  && model.isTiltRequested() && isFeatureEnabled()) {
                    view.setVisibility(View.VISIBLE);
                } else if (view.equals(distanceView) && model.isDistanceRequested()) {
                    view.setVisibility(View.VISIBLE);
                } else if (view.equals(clockView)) {
                    view.setVisibility(View.VISIBLE);
                } else if (view.equals(model.getOverlayView())) {
                    view.setVisibility(View.VISIBLE);
                } else if (model.textViews.contains(view)) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
                break;
            case 2:
                if (view.equals(gravityView) && model.isTiltRequested() && isFeatureEnabled()) {
                    view.setVisibility(View.VISIBLE);
                } else if (view.equals(distanceView) && model.isDistanceRequested()) {
                    view.setVisibility(View.VISIBLE);
                } else if (view.equals(clockView)) {
                    view.setVisibility(View.VISIBLE);
                } else if (view.equals(model.getOverlayView())) {
                    view.setVisibility(View.VISIBLE);
                } else if (model.textViews.contains(view)) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
                break;
            case 0:
                view.setVisibility(View.INVISIBLE);
                break;
            default:
                view.setVisibility(View.INVISIBLE);
                break;
        }

    }

    private boolean isFeatureEnabled() {
        return AppPreferences.isTiltKeyEnabled(getContext());
    }

    private int getOsdMode() {
        return AppPreferences.getDisplayMode(getContext());
    }

    /**
     * Drops the reading when detached, when saving is suppressed, or when it equals the sentinel.
     * It then records the mode, updates visibility, formats the value by the count preference and
     * posts the text. The view is pinned to the bottom-start corner only when neither tilt nor
     * pitch is active; otherwise updateGravity places it beside the tilt view.
     */
    private void updateDistance(int mode, int distance) {
        if (getActivity() == null) {
            return;
        }
        if (model.isSaveSuppressed()) {
            return;
        }
        if (distance == noValue) {
          return;
        }
        // Must be stored before formatting, because bracketIfMode1 reads counterMode.
        model.counterMode = mode;
        applyVisibilityOnUi(distanceView);
        if (!model.tiltRequested && !model.pitchEnabled) {
            getActivity().runOnUiThread(() -> alignDistanceView());
        }

        String newDistance;
        // Count preference 0 picks the unit from the locale, 1 forces feet and inches, and 2 or
        // any other value gives meters.
        switch(AppPreferences.getCount(getActivity())) {
            case 0:
                if (getUnitSystem() == 0) {
                    newDistance = formatFeetInches(distance);
                } else {
                    newDistance = formatMeters(distance);
                }
                break;
            case 1:
                newDistance = formatFeetInches(distance);
                break;
            case 2:
                newDistance = formatMeters(distance);
                break;
            default:
                newDistance = formatMeters(distance);
                break;
        }

        String finalNewDistance = newDistance;
        getActivity().runOnUiThread(() -> setDistanceText(finalNewDistance));
    }

    /**
     * Runs on the clock timer thread every 500 ms. It rebuilds the formatter from the date
     * preference on each tick, so a preference change shows on the next tick. Preference 1 gives
     * date only, 2 gives time only, and anything else gives both.
     */
    private void updateClock() {
        if (getActivity() == null) {
            return;
        }
        if (model.isSaveSuppressed()) {
            return;
        }
        applyVisibilityOnUi(clockView); //calls back to main thread anyway...

        String dateFuture;
        switch (AppPreferences.getDate(getActivity())) {
            case 1:
                dateFuture = "MM-dd-yyyy";
                break;
            case 2:
                dateFuture = "hh:mm:ss a";
                break;
            default:
                dateFuture = "hh:mm:ss a / MM-dd-yyyy";
                break;
        }
        dateFormatPattern = dateFuture;
        dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.getDefault());
        getActivity().runOnUiThread(() -> updateClockText());

    }

    /**
     * Bridge that lets the anonymous TimerTask reach the private updateClock.
     */
    static void clockFromTimer(OsdFragment fragment) {
        fragment.updateClock();
    }

    private void updateClockText() {
        if (clockView == null) {
            return;
        }
        clockView.setText(dateFormat.format(new Date()));
    }

    /**
     * Pitch is shown only after a video properties message has requested video and while tilt is
     * requested or pitch is enabled.
     */
    private void updatePitch(String pitch) {
        if (getActivity() == null) {
            return;
        }
        if (model.isSaveSuppressed()) {
            return;
        }
        if (!model.isVideoRequested()) {
            return;
        }
        if (!model.isTiltRequested() && !model.isPitchEnabled()) {
            return;
        }
        getActivity().runOnUiThread(() -> setPitchText(pitch));
    }


    /**
     * Uses the same checks as updatePitch, applied to the roll angle.
     */
    private void updateRoll(int roll) {
        if (getActivity() == null) {
            return;
        }
        if (model.isSaveSuppressed()) {
            return;
        }
        if (!model.isVideoRequested()) {
            return;
        }
        if (!model.isTiltRequested() && !model.isPitchEnabled()) {
            return;
        }
        getActivity().runOnUiThread(() -> setRollValue(roll));
    }

    /**
     * Besides posting the angle, this moves the distance view to the end of the tilt view,
     * bottom-aligned with a 15-pixel start margin, so the two read as one row.
     */
    private void updateGravity(String sign, int angle) {
        if (getActivity() == null) {
            return;
        }
        if (model.isSaveSuppressed()) {
            return;
        }
        if (!model.isTiltRequested() && !model.isPitchEnabled()) {
            return;
        }
        applyVisibilityOnUi(gravityView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.END_OF, gravityView.getId());
        params.setMargins(15,0,0,0);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, gravityView.getId());
        distanceView.setLayoutParams(params);
        getActivity().runOnUiThread(() -> setGravityText(sign, angle));
    }

    static void redrawFromTimer(OsdFragment fragment) {
        fragment.redrawOverlay();
    }

    /**
     * Starts at once and repeats every 100 ms on the timer thread, copying the OSD into the frame
     * buffer.
     */
    private void startPollTimer() {
        if (pollTimer == null) {
            pollTimer = new Timer();
            pollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    redrawFromTimer(OsdFragment.this);
                }
            }, 0, 100);
        }
    }

    /**
     * Starts at once and repeats every 500 ms, which keeps a seconds display current.
     */
    private void startClockTimer() {
        if (clockTimer == null) {
            clockTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    clockFromTimer(OsdFragment.this);
                }
            };
            clockTimer.schedule(timerTask, 0, 500);
        }
    }

    /**
     * Skips frames until the OSD has been laid out. The back frame is recreated whenever it is
     * missing or differs from the connected model's width and height. The bitmap returned by
     * copyBackFrame is drawn on and then restoreBackFrame is called; a null copy skips both the
     * drawing and the restore.
     */
    private void redrawOverlay() {
        if (osd.getWidth() == 0 || osd.getHeight() == 0) {
            return;
        }
        MonitorState.InfoAccessor companion = MonitorState.Companion;
        int width =  ProductModel.getWidth(companion.getModel());
        int height =  ProductModel.getHeight(companion.getModel());
        if (FrameBuffer.getInstance().getBackFrame() == null
                || width != FrameBuffer.getInstance().getBackFrame().getWidth()
                || height != FrameBuffer.getInstance().getBackFrame().getHeight()
        ) {
            FrameBuffer.getInstance().createBackFrame(width, height);
        }
        Bitmap scaledBitmap = FrameBuffer.getInstance().copyBackFrame();
        if (scaledBitmap == null) {
            return;
        }
        Canvas canvas = new Canvas(scaledBitmap);
        drawViewOnto(canvas, osd);
        FrameBuffer.getInstance().restoreBackFrame();
    }

    //////////////////////////////////////////////////////////////
    //UI
    //////////////////////////////////////////////////////////////

    private void alignDistanceView() {
        // Replaces any params set by updateGravity, so the distance view sits alone at the
        // bottom-start of the OSD.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        distanceView.setLayoutParams(params);
    }

    /**
     * Redraws at once so the frame shows the new angle without waiting for the next poll tick.
     */
    private void setGravityText(String sign, int points) {
        gravityView.setAngle(sign, points);
        redrawOverlay();
    }

    /**
     * Runs after the OSD is resized. It resets each existing view, skipping nulls, and sends a GET
     * TextCommand to fetch the user text again.
     */
    void refreshViews() {
        if (clockView != null) {
            clockView.reset();
        }
        if (gravityView != null) {
            gravityView.refresh();
        }
        if (distanceView != null) {
            distanceView.reset();
        }
        if (model.getOverlayView() != null ) {
            model.getOverlayView().reset();
        }
        (new AuthCommand(getContext())).sendCommand("TextCommand", Request.Method.GET, null);
        if (model.textViews != null) {
            for(OsdTextView view : (ArrayList<OsdTextView>)model.textViews) {
                view.reset();
            }
        }
    }

    /**
     * Can only make the OSD visible; in display mode 0 it leaves the current visibility unchanged
     * and never hides it.
     */
    void showIfEnabled() {
        int mode = AppPreferences.getDisplayMode(getContext());
        if (osd.getVisibility() !=  View.VISIBLE && mode != 0) {
            osd.setVisibility(View.VISIBLE);
        }
    }

    private void setPitchText(String pitch) {
        gravityView.setGravityPitch(pitch);
        redrawOverlay();
    }

    private void setRollValue(int roll) {
        gravityView.setGravityRotation(roll);
        redrawOverlay();
    }

    private void setDistanceText(String distanceText) {
        if (distanceView != null) {
            distanceView.setText(distanceText);
        }
    }


    //only for firmware at or above SSE_VERSION
    void handleDistanceCommand(int mode, int distance) {
        // compareVersions returning anything but -1 means the device version is at or above
        // SSE_VERSION; only then is the count shown. A NumberFormatException thrown during the
        // comparison is logged and the count is dropped.
        try {
            if (SseVersion.compareVersions(MonitorState.Companion.getVersionNumbers(), SseVersion.SSE_VERSION.getVersion()) != -1) {
                model.requestDistance();
                updateDistance(mode, distance);
            }
        } catch(NumberFormatException e) {
            Log.d("OSDFragment", "Not a number");
        }
    }

    /**
     * Removing the view through the model also clears the stored user text.
     */
    private void detachTextView(OsdTextView textView)  {
        osd.removeView(textView);
        model.removeTextView(textView);
    }

    /**
     * Posts detachTextView to the UI thread, so the removal happens after the current call
     * returns.
     */
    private void attachOnUi(Activity activity, OsdTextView textView) {
        activity.runOnUiThread(() -> detachTextView(textView));
    }

    /**
     * The old overlay's removal is posted and so runs after the new one is created. The new view
     * gets a fresh id, becomes the current drag item and is centred with integer division: on an
     * 800×450 OSD it lands at 400, 225. addView throws IllegalStateException when the view already
     * has a parent; that is caught and printed.
     */
    private void attachTextView(boolean remove, Activity activity) {
        if (remove && model.getOverlayView() != null) {
            attachOnUi(activity, model.getOverlayView());
        }
        model.overlay = OsdEditableTextView.getInstance(osd, 0.07f, 0.007f, Color.WHITE);
        model.overlay.setId(View.generateViewId());
        model.setItem(model.overlay);
        try {
            osd.addView(model.getOverlayView());
            model.getOverlayView().setX(osd.getWidth()/2);
            model.getOverlayView().setY(osd.getHeight()/2);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    void attachTextViewIfNeeded(Activity activity, boolean remove) {
        activity.runOnUiThread(() -> attachTextView(remove, activity));
    }


    //parses by message format instead of version
    void dispatchMessage(String message, String data) {

        // Branches are chosen by substring match, and the first match wins.
        // "Camera.InclinometerData" must be tested before the lowercase "inclinometer" branch,
        // which would also match it but reads a radian "pitch" field instead of "angle". Null
        // message or data is ignored.
        if ( message == null || data == null ) {
            return;
        }
        if (message.contains("reel") && (data.contains("counterValue") || data.contains("count"))) {
            // Tries counterValue with counterMode first. If either key is missing, it falls back
            // to a plain count shown in the last stored mode.
            try {
                model.requestDistance();
                JSONObject json = new JSONObject(data);

                try {
                    int distance = json.getInt("counterValue");
                    int mode = json.getInt("counterMode");
                    updateDistance(mode, distance);

                } catch (JSONException e) {
                    //fall back to a plain count in the current mode
                    try {
                        int distance = json.getInt("count");
                        int mode = model.counterMode;
                        updateDistance(mode, distance);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

        } else if(message.contains("Reel.PropertiesChanged") && data.contains("distance")) {
            // A distance mode of "absolute" maps to counter mode 0 and reads the absolute field.
            // Any other mode string maps to 1 and reads relative. Example: mode "relative" with
            // relative 250 gives updateDistance(1, 250).
            try {
                model.requestDistance();
                JSONObject json = new JSONObject(data);
                try {
                    boolean isRel = !json
                            .getJSONObject("data")
                            .getJSONObject("properties")
                            .getJSONObject("distance")
                            .getString("mode")
                            .equals("absolute");
                    int mode = (isRel) ? 1 : 0;
                    int distance = (mode == 0) ?
                            json.getJSONObject("data")
                            .getJSONObject("properties")
                            .getJSONObject("distance")
                            .getInt("absolute") :
                    json.getJSONObject("data")
                    .getJSONObject("properties")
                    .getJSONObject("distance")
                    .getInt("relative");
                    updateDistance(mode, distance);
                    } catch (JSONException e1)  {
                    e1.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (message.contains("tiltsense")) {
            try {
                model.requestTilt();
                applyVisibilityOnUi(gravityView);
                JSONObject json = new JSONObject(data);
                double angle = json.getDouble("angle");
                int rounded;

                // Rounds the magnitude and then restores the sign, so halves round away from zero:
                // -2.5 becomes -3, where Math.round(-2.5f) would give -2. The "+" sign is used
                // only for non-negative angles, because negative values already carry a minus.
                if (angle < 0.0) {
                    rounded = Math.round((float) -angle) * -1;
                } else {
                    rounded = Math.round((float) angle);
                }
                if (angle >= 0.0) {
                    updateGravity("+", rounded);
                } else {
                    updateGravity("", rounded);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(message.contains("Camera.InclinometerData")) {
            try {
                model.requestTilt();
                applyVisibilityOnUi(gravityView);
                JSONObject json = new JSONObject(data);
                // Same rounding and sign handling as the tiltsense branch, but the angle is read
                // from the nested data object.
                double angle = json .getJSONObject("data").getDouble("angle");
                int rounded;
                if (angle < 0.0) {
                    rounded = Math.round((float) -angle) * -1;
                } else {
                    rounded = Math.round((float) angle);
                }
                if (angle >= 0.0) {
                    updateGravity("+", rounded);
                } else {
                    updateGravity("", rounded);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(message.toLowerCase().contains("inclinometer")) {
            try {
                model.requestTilt();
                applyVisibilityOnUi(gravityView);
                JSONObject json = new JSONObject(data);
                // Pitch arrives in radians and is converted first: 0.1 rad is about 5.73 degrees,
                // which rounds to 6 and shows as "+", 6.
                double angle = Math.toDegrees(json.getDouble("pitch"));
                int rounded;
                if (angle < 0.0) {
                    rounded = Math.round((float) -angle) * -1;
                } else {
                    rounded = Math.round((float) angle);
                }
                if (angle >= 0.0) {
                    updateGravity("+", rounded);
                } else {
                    updateGravity("", rounded);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(message.contains("Video.PropertiesChanged")) {
            // Properties may sit under a "data" object or at the top level; when "data" is
            // missing, the outer object is kept. MIN_VALUE marks an absent roll, and a null string
            // marks an absent pitch.
            model.requestVideo();
            applyVisibilityOnUi(gravityView);
            try {
                JSONObject json = new JSONObject(data);
                try {
                    json = json.getJSONObject("data");
                } catch (JSONException e) {
                }
                int roll = json.optInt("cameraRollAngle", Integer.MIN_VALUE);
                if (roll != Integer.MIN_VALUE) {
                    updateRoll(roll);
                }
                String pitch = json.optString("cameraPitch", null);
                if (pitch!= null) {
                    updatePitch(pitch);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(message.contains("usertext")) {
            try {
                JSONObject json = new JSONObject(data);
                String text = json.getString("usertext");
                int xPos = json.getInt("xpos");
                int yPos = json.getInt("ypos");
                if (getActivity() == null) {
                    return;
                }
                // Any non-empty text or non-zero position places the text, creating the overlay if
                // needed. Empty text at 0,0 only updates an existing overlay and then saves it.
                if (!text.equals("") || xPos != 0 || yPos != 0) {
                    placeUserText(text, xPos, yPos, -1, -1);
                } else {
                    setUserText(text);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(message.contains("Overlay.PropertiesChanged")) {
            try {
                JSONObject json = new JSONObject(data);
                String text = json
                        .getJSONObject("data")
                        .getJSONObject("properties")
                        .getString("text");
                int xPos = json
                        .getJSONObject("data")
                        .getJSONObject("properties")
                        .getInt("x");
                int yPos = json
                        .getJSONObject("data")
                        .getJSONObject("properties")
                        .getInt("y");
                if (getActivity() == null) {
                    return;
                }
                // Same rule as the usertext branch, with the values read from data.properties and
                // its x and y keys.
                if (!text.equals("") || xPos != 0 || yPos != 0) {
                    placeUserText(text, xPos, yPos, -1, -1);
                } else {
                    setUserText(text);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns 0 for the three listed ISO3 country codes and 1 for every other locale; it is
     * consulted only when the count preference is 0.
     */
    private int getUnitSystem() {
        final String iso3Country = getResources().getConfiguration().locale.getISO3Country();
        return (iso3Country.equalsIgnoreCase("USA")
                || iso3Country.equalsIgnoreCase("MMR")
                || iso3Country.equalsIgnoreCase("LBR")) ? 0 : 1;
    }




    /**
     * Works on the decimal string of cm*0.3937/12. The digits before the point become whole feet,
     * and the rest, with the sign copied over, is multiplied by 12 and rounded to inches. Example:
     * 100 cm gives 3.2808 ft, which is 3 ft and 0.2808*12 = 3.37, so 3' 3". For -10 cm the feet
     * part is "-0", which parses to 0, and the inches round to -4, giving -4".
     */
    private String formatFeetInches(int cm) {
        final double INCHES_PER_CM = 0.3937;
        final int INCHES_PER_FOOT = 12;
        String inches = String.valueOf(cm * INCHES_PER_CM / INCHES_PER_FOOT);
        if (!inches.contains(".")) {
            inches = inches + ".0";
        }
        String[] splitStr = inches.split("\\.");
        String feetFull = splitStr[0];

        String inchesFull = "." + String.valueOf(splitStr[1]);
        if (feetFull.contains("-")) {
            inchesFull = "-" + inchesFull;
        }


        int feetValue =  Integer.valueOf(feetFull);
        float inchesValue =  Float.valueOf(inchesFull);
        int roundedInches =  Math.round(inchesValue * (float)INCHES_PER_FOOT);
        // Carries a fraction that rounds up to a whole foot. Example: 60 cm gives 1.9685 ft, and
        // 0.9685*12 rounds to 12, so the result becomes 2' 0" rather than 1' 12".
        if (roundedInches != 0 && roundedInches%INCHES_PER_FOOT == 0) {
            if (roundedInches < 0) {
                feetValue--;
            } else {
                feetValue++;
            }
            roundedInches = 0;
        }
        String formatted;
        if (feetValue == 0) {
            formatted = bracketIfMode1(roundedInches + "\"");
        } else {
            int insert = (roundedInches < 0) ? roundedInches * -1 : roundedInches;
            formatted = bracketIfMode1(feetValue + "' " + (insert%INCHES_PER_FOOT) + "\"");
        }
        return formatted;
    }

    /**
     * Brackets mark readings taken in counter mode 1.
     */
    private String bracketIfMode1(String value) {
        if (model.counterMode == 1) {
            return "[" + value + "]";
        }
        return value;
    }

    /**
     * Values strictly beyond ±1 m print as meters with up to two decimals and are never bracketed;
     * the rest print as whole centimetres. Examples: 250 gives "2.5 m", while 100 and -100 both
     * stay in centimetres as "100 cm" and "-100 cm".
     */
    private String formatMeters(float cm) {
        final float CM_PER_M = 100;
        String val;
        float meters = cm/CM_PER_M;
        if (meters > 1 || cm < -CM_PER_M) {
            val = String.valueOf(new DecimalFormat("#.##").format(meters)) + " m";
        } else {
            val = bracketIfMode1((int) cm + " cm");
        }
        return val;
    }

    /**
     * The target is always cleared to transparent, but the view is drawn only in display modes
     * other than 0 and 2. In mode 2 the views can therefore show on screen while the frame stays
     * empty. The temporary bitmap is recycled right after drawing.
     */
    private void drawViewOnto(Canvas canvas, View view) {
        Rect rect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        int mode = getOsdMode();
        if (mode != 0 && mode != 2) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            try {
                Bitmap scaledBitmap = renderView(view, rect.width(), rect.height());
                canvas.drawBitmap(scaledBitmap, null, rect, paint);
                scaledBitmap.recycle();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scales the view's own size to the target size. Example: a 960×540 view drawn into 1920×1080
     * uses a scale of 2.0 on both axes. redrawOverlay has already ensured the OSD width and height
     * are non-zero.
     */
    private Bitmap renderView(View view, int scaledWidth, int scaledHeight) {
        Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        float scaleX = (float)scaledWidth/ (float)view.getWidth();
        float scaleY = (float)scaledHeight/ (float)view.getHeight();
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scaleX, scaleY);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Does nothing without an overlay. Otherwise it sets the text and goes through
     * onPositionChanged, which saves the text and position back with a PUT.
     */
    void setUserText(String text) {
        if (model.getOverlayView() == null) {
            return;
        }
        model.setUserText(text);
        model.overlay.setText(model.getTag());
        onPositionChanged(model.overlay);
    }

    /**
     * Device coordinates are multiplied by the OSD scale to get pixels: x 100 at scale 0.5 becomes
     * 50. It does not call onPositionChanged, so placing text that arrived from the device sends
     * no PUT.
     */
    void placeUserText(String text, int x, int y, double scaleX, double scaleY) {
        if (model.getOverlayView() == null) {
            attachTextViewIfNeeded(getActivity(), false);
        }
        osd.getOSDScaleX();
        osd.getOSDScaleY();
        float updatedX = x * osd.getOSDScaleX();
        float updatedY = y * osd.getOSDScaleY();
        model.overlay.setText(text);
        model.overlay.setX(updatedX);
        model.overlay.setY(updatedY);
        model.setUserText(text);
    }

    /**
     * Converts pixels back to device coordinates by dividing by the scale, the inverse of
     * placeUserText: 50 px at scale 0.5 becomes 100. The int cast drops any fraction.
     */
    void saveUserText(Activity activity) {
        if (model.getOverlayView() != null) {
            Bundle args = new Bundle();
            args.putString("usertext", model.getTag());
            int x = (int) (model.getOverlayView().getX() / osd.getOSDScaleX());
            int y = (int) (model.getOverlayView().getY() / osd.getOSDScaleY());
            args.putInt("xpos", x);
            args.putInt("ypos",y);
            if (!savePending) {
                (new AuthCommand(activity)).sendCommand("TextCommand", Request.Method.PUT, args);
            }
        }
    }

    /**
     * The flag also stops the distance, clock and tilt updates, not just saving.
     */
    public void disableSaving() {
        model.saveSuppressed = true;
    }

    public void enableSaving() {
        model.saveSuppressed = false;
    }

    /**
     * Non-positive scales are dropped because saveUserText divides by them. Height is passed
     * before width to match applyOsdLayout's parameter order.
     */
    void onOsdSizeChanged(float width, float height, float scaleX, float scaleY) {
        if (getActivity() == null) {
            return;
        }
        if (scaleX <= 0 || scaleY <= 0) {
            return;
        }
        getActivity().runOnUiThread(() -> applyOsdLayout(height, width, scaleX, scaleY));
    }

    /**
     * The size and scale are stored on the OSD even when it has no layout params. In that case the
     * method returns before resizing, and refreshViews is not called.
     */
    private void applyOsdLayout(float height, float width, float scaleX, float scaleY) {
        osd.setOSDHeight((int)height);
        osd.setOSDWidth((int)width);
        osd.setOSDScaleX(scaleX);
        osd.setOSDScaleY(scaleY);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) osd.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        layoutParams.width = (int) width;
        layoutParams.height = (int)height;
        layoutParams.setMargins(4,4,4,4);
        osd.setLayoutParams(layoutParams);
        refreshViews();
    }

    public String getUserText() {
        return model.getTag();
    }

    /**
     * Called by the OSD when an item is moved. Every drag updates the current item, but only a
     * move of the user-text overlay is saved to the device.
     */
    @Override
    public void onPositionChanged(OsdDragSource item) {
        if (item == null || model.getOverlayView() == null) {
            return;
        }
        model.setItem(item);
        if (item.equals(model.getOverlayView())) {
            saveUserText(getActivity());
        }
    }
}
