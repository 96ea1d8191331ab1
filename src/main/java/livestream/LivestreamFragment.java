/*
 * Shows a live MJPEG stream on a SurfaceView drawn by a separate GL render thread, and changes how
 * it is shown in response to property events. The surface callbacks start and stop the render
 * thread, and a Choreographer loop forwards each vsync time to it. The stream reader is started by
 * prepareStream and stopped on pause or surface teardown, and LivestreamHandler messages drive
 * restarts, statistics and property events. Rotation state lives in ConnectionViewModel LiveData:
 * handlePropertyEvent writes it and observers registered in onCreateView apply it to the render
 * thread. prepareStream requires an attached activity and an authenticated session before it
 * starts anything.
 */
package livestream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Choreographer;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.media.MediaFileUtils;
import app.recording.MuxerWrapper;
import app.recording.RecordingController;
import app.render.GlRenderer;
import app.render.RenderThread;
import app.ui.ActionListener;

import encoder.MediaEncoder;

import bluetooth.model.MonitorState;
import bluetooth.model.ReelType;

import connection.ConnectionViewModel;

import sse.dto.CameraProperties;
import dto.ReelProperties;

import com.jalrerel.hqxlivestream.FullscreenActivity;
import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;
import com.jalrerel.hqxlivestream.ReelCommand.RotateCommand;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Request;

/**
 * Acts as its own surface callback, frame callback and show/hide listener, so one instance owns
 * the surface, the frame loop and the stream reader together.
 */
public class LivestreamFragment extends Fragment implements SurfaceHolder.Callback, Choreographer.FrameCallback, ActionListener {

    /**
     * Log tag, also used by the static handler's retry and start messages.
     */
    private final static String TAG = "LivestreamFragment";

    /**
     * Non-null only between startRender and stopRender; startRender checks it so that a second
     * render thread is never started.
     */
    private RenderThread renderThread;
    /**
     * Null while no stream runs. startStream only creates a reader when this is null, and
     * stopStream nulls it, so a restart has to stop first.
     */
    private MjpegStreamReader mjpegStream;
    /**
     * Created anew on each recording start and kept after stopping, so getRecorder and the stop
     * callbacks still reach the last encoder.
     */
    private MediaEncoder recorder;
    /**
     * Set by newInstance, or fetched from the activity scope in onCreateView when the fragment was
     * built another way.
     */
    private ConnectionViewModel viewModel;
    private LivestreamViewModel listener;
    /**
     * Restart attempts since the last prepareStream; the handler allows five before giving up.
     */
    private int retryCount;
    TextView fpsText;

    /**
     * Flipped by toggleRecording, and cleared when rendering stops or encoder setup fails.
     */
    private boolean recordingActive = false;

    /**
     * Fields are assigned directly instead of through arguments, so a fragment recreated by the
     * system starts with them null; onCreateView re-fetches viewModel for that case.
     */
    public static LivestreamFragment newInstance(ConnectionViewModel viewModel, LivestreamViewModel listener) {
        LivestreamFragment streamFragment = new LivestreamFragment();
        streamFragment.viewModel = viewModel;
        streamFragment.listener = listener;
        return streamFragment;
    }
    private SurfaceView surfaceView;
    /**
     * Static and public so messages can be posted without a fragment reference; replaced on every
     * onCreateView and prepareStream, and it holds the fragment only weakly.
     */
    public static LivestreamHandler frameHandler;

    /**
     * Called from surfaceCreated. waitUntilReady blocks the main thread until the render thread
     * can take messages, so getHandler is usable right after. The frame callback is posted last so
     * that doFrame finds a running renderer.
     */
    private void startRender() {
        // If runner is already active, end
        if (renderThread != null) return;

        renderThread = new RenderThread(getActivity(), surfaceView.getHolder());
        renderThread.setName("RenderThread");
        renderThread.start();
        renderThread.waitUntilReady();

        GlRenderer glRenderer = renderThread.getHandler();
        if (glRenderer != null) glRenderer.sendSurfaceCreated();

        resumeRender();
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * Called from surfaceDestroyed. The frame callback is removed because doFrame dereferences
     * renderThread, which is null from here on.
     */
    private void stopRender() {
        GlRenderer glRenderer = renderThread.getHandler();
        if (glRenderer != null) glRenderer.sendShutdown();
        stopStream();
        renderThread = null;
        recordingActive = false;
        Choreographer.getInstance().removeFrameCallback(this);
    }

    private void resumeRender() {
        if (renderThread != null && renderThread.getHandler() != null)
            renderThread.getHandler().sendResume();
    }

    /**
     * Undoes the slide in hideSurface by moving the view back to x and y zero.
     */
    private void resetSurfacePosition() {
        surfaceView.setX(0);
        surfaceView.setY(0);
    }

    /**
     * Observer of the monitor ready flag. True starts the stream and sends the renderer the
     * current view size; false does nothing here, so stopping is left to onPause and surface
     * teardown.
     */
    private void onStreamEnabled(Boolean enabled) {
        if (enabled) {
            prepareStream();
            if (renderThread != null) {
                GlRenderer glRenderer = renderThread.getHandler();
                if (glRenderer != null) {
                    glRenderer.sendViewSize(surfaceView.getWidth(), surfaceView.getHeight());
                }
            }
        }
    }

    /**
     * Observer of streamRotationAngle. It acts only while rotation is enabled and no override
     * angle is set. After a step change it animates with rotateTo in the direction given by
     * angleDecreasing and then clears the flag, so later angles are set directly.
     */
    private void applyRotation(Integer angle) {
        if (renderThread == null) {
            return;
        }
        Integer overrideAngleOptional = viewModel.rotationOverrideAngle.getValue();
        if(viewModel.rotationEnabled.getValue()) {
            if(overrideAngleOptional == null) {
                if(Boolean.TRUE.equals(viewModel.rotationStepsChanged.getValue())) {
                    try {
                        renderThread.rotateTo(angle, viewModel.angleDecreasing.getValue());
                        viewModel.rotationStepsChanged.setValue(false);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    renderThread.setRotation(angle);
                }
            }
        }
    }

    /**
     * Observer of rotationAngle. While rotation is enabled, a set override wins over the incoming
     * angle; with rotation disabled the raw angle is applied. Example: rotation enabled, override
     * 180, incoming 90, and the view renders at 180.
     */
    private void applyRotationOverride(Integer angle) {
        if (renderThread == null) {
            return;
        }
        Integer overrideAngleOptional = viewModel.rotationOverrideAngle.getValue();
        if (viewModel.rotationEnabled.getValue()) {
            if (overrideAngleOptional == null) {
                if (Boolean.TRUE.equals(viewModel.rotationStepsChanged.getValue())) {
                    try {
                        renderThread.rotateTo(angle, viewModel.angleDecreasing.getValue());
                        viewModel.rotationStepsChanged.setValue(false);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    renderThread.setRotation(angle);
                }
            } else {
                renderThread.setRotation(overrideAngleOptional);
            }
        } else {
            renderThread.setRotation(angle);
        }
    }

    /**
     * Resets retryCount so that each fresh start gets five retries, and installs a new handler
     * bound to this instance. The frame callback is re-posted only when a render thread exists,
     * because onPause removed it and doFrame needs renderThread.
     */
    private void prepareStream() {

        if (getActivity() == null) return;
        if (!AuthCommand.isAuthenticated()) return;

        retryCount = 0;

        frameHandler = new LivestreamHandler(this);

        if (renderThread != null)
            Choreographer.getInstance().postFrameCallback(this);
        //Try to create the stream
        startStream();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflator,
            ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflator.inflate(R.layout.fragment_livestream, container, false);

        // The activity-scoped provider gives instances under the same activity the same
        // ConnectionViewModel.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(getActivity()).get(ConnectionViewModel.class);
        }

        fpsText = rootView.findViewById(R.id.frameRateValue_text);

        // Configure the surface
        surfaceView = rootView.findViewById(R.id.glSurfaceView);
        // Surface callbacks set the render thread's lifetime: created starts it, changed resizes
        // it, destroyed shuts it down.
        surfaceView.getHolder().addCallback(this);
        frameHandler = new LivestreamHandler(this);
        // The view model marks the stream as not visible until onShow.
        viewModel.setLivestreamVisible(false);

        // The observers are bound to the view lifecycle, so they stop firing once the view is
        // destroyed.
        MonitorState.Companion.getReady().observe(getViewLifecycleOwner(), monitorEnum -> onStreamEnabled((Boolean) monitorEnum));
        viewModel.streamRotationAngle.observe(getViewLifecycleOwner(), integer -> applyRotation((Integer) integer));
        viewModel.rotationAngle.observe(getViewLifecycleOwner(), integer -> applyRotationOverride((Integer) integer));

        return rootView;
    }

    /**
     * Stops the reader and the frame loop while paused; the render thread stays until the surface
     * is destroyed.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopStream();
        Choreographer.getInstance().removeFrameCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When authenticated and the connection state equals 4, it posts a request for state 4
        // again before the stream is prepared.
        if (AuthCommand.isAuthenticated() && viewModel.connectionState.getValue() == 4)
            viewModel.connectionRequest.postValue(4);

        prepareStream();
    }

    /**
     * Slides the view down by its own height over 300 ms, then resets its position.
     */
    public void hideSurface() {
        if (surfaceView != null) {
            surfaceView.animate().translationYBy(surfaceView.getHeight()).setDuration(300)
                    .withEndAction(this::resetSurfacePosition).start();
        }
    }

    /**
     * Re-posts itself on each vsync only while the renderer handler exists, so the loop ends once
     * getHandler returns null. The frame time is forwarded to the GL thread.
     */
    @Override
    public void doFrame(long frameTimeNanos) {
        GlRenderer glRunner = renderThread.getHandler();
        if (glRunner != null) {
            Choreographer.getInstance().postFrameCallback(this);
            glRunner.sendDoFrame(frameTimeNanos);
        }
    }

    /**
     * postValue delivers the connection request on the main thread later, not at once.
     */
    @Override
    public void onShow() {
        Message.obtain(FullscreenActivity.sseHandler, 1).sendToTarget();
        Message.obtain(MyApplication.commandHandler, 1).sendToTarget();
        viewModel.setLivestreamVisible(true);
        viewModel.setLivestreamActive(true);
        viewModel.connectionRequest.postValue(4);
    }

    /**
     * Counterpart to the optional pause in saveSnapshot; does nothing when no reader exists.
     */
    public void resumeStream() {
        if (mjpegStream != null)
            mjpegStream.resume();
    }

    /**
     * Reached through handler message 3; returns quietly when no renderer is up.
     */
    public void resetRender() {
        if (renderThread == null) return;
        GlRenderer glRenderer = renderThread.getHandler();
        if (glRenderer == null) return;
        glRenderer.sendReset();
    }

    @Override
    public void onHide() {
        viewModel.setLivestreamVisible(false);
        viewModel.setLivestreamActive(false);
    }

    /**
     * arg1 arrives scaled by 1000, so 29970 shows as 29.97 FPS. When MyApplication.ready is false,
     * the label is hidden.
     */
    public void showStats(int arg1, int arg2) {
        if (MyApplication.ready) {
            float fps = (float) arg1/1000;
            String lastFrameMsg =
                    "Total FPS: " + fps + " Frames Dropped" + ": " + arg2;
            if (fpsText != null) {
                fpsText.setVisibility(View.VISIBLE);
                fpsText.setText(lastFrameMsg);
            }
        } else if (fpsText != null) fpsText.setVisibility(View.GONE);
    }

    /**
     * Requires renderThread to be set. It stops the preview on the GL thread, notifies the
     * encoder, and posts message 1 to the OSD handler.
     */
    public void stopPreview() {
        GlRenderer glRunner = renderThread.getHandler();
        if (glRunner != null) glRunner.sendStopPreview();
        if (recorder != null) recorder.onPreviewStopped();
        FullscreenActivity.osdHandler.obtainMessage(1).sendToTarget();
    }

    /**
     * Reads data as JSON and takes its "data" object; invalid JSON or a missing object ends
     * silently. eventType is matched by substring in a fixed order, so only the first matching
     * branch runs.
     */
    public void handlePropertyEvent(String eventType, String data) {

        if (eventType == null) return;
        if (data == null) return;

        String root = "data";
        JSONObject object;
        try {
            object = new JSONObject(data).getJSONObject(root);
        } catch (JSONException e) {
            return;
        }

        try {
            if (eventType.contains("Video.PropertiesChanged")) {

                if (object.has("rotationEnabled")) {
                    boolean rotationEnabled = object.getBoolean("rotationEnabled");
                    viewModel.rotationEnabled.setValue(rotationEnabled);
                }
                if (object.has("rotationOverrideAngle")) {
                    // Non-numeric values fall back to -1, and -1 becomes null, which both rotation
                    // observers read as "no override".
                    Integer overrideAngle = object.optInt("rotationOverrideAngle", -1);
                    if(overrideAngle == -1) {
                        viewModel.rotationOverrideAngle.setValue(null);
                    } else {
                        viewModel.rotationOverrideAngle.setValue(overrideAngle);
                    }
                }
                if (object.has("rotationSteps")) {
                    // A new steps value sets rotationStepsChanged only while the camera streams,
                    // so the next angle is animated. The caught NullPointerException covers
                    // app-wide data with no value yet; the steps are stored in either case.
                    String rotation = object.optString("rotationSteps", "90");
                    try {
                        if(MyApplication.updateLiveData.getValue().isCameraStreaming()) {
                            if(!Objects.equals(viewModel.rotationSteps.getValue(), rotation))
                                viewModel.rotationStepsChanged.setValue(true);
                        }
                    } catch(NullPointerException e) { Log.e(TAG, "Appwide data not ready"); }
                    viewModel.rotationSteps.setValue(rotation);
                }
                if (object.has("cameraPitch")) {
                    String pitch = object.optString("cameraPitch", "up");
                    viewModel.cameraPitch.setValue(pitch);
                }
                if(object.has("rotationAngle")) {
                    // Storing rotationAngle triggers applyRotationOverride through its observer;
                    // non-numeric values arrive there as -1.
                    Integer angle = object.optInt("rotationAngle", -1);
                    viewModel.rotationAngle.setValue(angle);
                }

            } else if (eventType.contains("Stream")) {

                // With continuous steps and a pitch other than up or down, the angle goes to
                // streamRotationAngle and applyRotation renders it. Otherwise only the direction
                // is tracked, and an event without an angle changes nothing.
                Integer angle = -1;
                if (object.has("rotationAngle")) {
                    angle = object.optInt("rotationAngle", -1);
                }
                if (Objects.equals(viewModel.rotationSteps.getValue(), "continuous") && !Objects.equals(viewModel.cameraPitch.getValue(), "up") && !Objects.equals(viewModel.cameraPitch.getValue(), "down")) {
                    if (object.has("rotationAngle")) {
                        viewModel.streamRotationAngle.setValue(angle);
                    }
                } else {
                    if (Objects.equals(viewModel.cameraPitch.getValue(), "up") || Objects.equals(viewModel.cameraPitch.getValue(), "down")) return;
                    if (!object.has("rotationAngle")) return;
                    // Wraps negative angles into the positive range, e.g. -90 becomes 270.
                    // Example: last angle 270, new angle 90, so angleDecreasing becomes true and
                    // 90 is stored; an equal angle returns without change.
                    if (angle < 0) angle = angle + 360;
                    if (viewModel.lastStreamAngle.getValue() > angle) {
                        viewModel.angleDecreasing.setValue(true);
                        viewModel.lastStreamAngle.setValue(angle);
                    } else if (viewModel.lastStreamAngle.getValue() < angle) {
                        viewModel.angleDecreasing.setValue(false);
                        viewModel.lastStreamAngle.setValue(angle);
                    } else {
                        return;
                    }
                }
            } else if(eventType.contains("Reel.PropertiesChanged"))  {

                // Acts only when the reel type changes. An enabled reel asks for the camera list;
                // a disabled one resets the preview and the camera view model. A missing type or
                // enabled flag ends without change.
                ReelProperties reelDto = ReelProperties.Companion.fromJson(data);
                String reelAvailable = reelDto.getData().getProperties().getReelType();
                Boolean reelEnabled = reelDto.getData().getProperties().getEnabled();
                if (reelAvailable == null) return;
                if (reelEnabled == null) return;
                ReelType newType = ReelType.Companion.fromLabel(reelAvailable);

                if (!Objects.equals(viewModel.reelType.getValue(), newType)) {
                    viewModel.reelType.setValue(newType);
                    if(reelEnabled) new AuthCommand(getContext()).sendCommand("CamerasCommand", Request.Method.GET, null);
                    else {
                        if(renderThread != null) renderThread.resetPreview();
                        MyApplication.updateLiveData.getValue().getCameraViewModel().reset();
                    }
                    if(renderThread != null) renderThread.resetPreview();
                }
            } else if(eventType.contains("Camera.PropertiesChanged")) {

                // Any camera event carrying enabled or recording triggers a fresh camera listing.
                // Missing nested data throws NullPointerException, which is logged.
                CameraProperties cameraDto = CameraProperties.Companion.fromJson(data);
                try {
                    Boolean enabled = cameraDto.getData().getProperties().getEnabled();
                    Boolean recording = cameraDto.getData().getProperties().getRecording();
                    if(enabled == null && recording == null) return;
                    new AuthCommand(getContext()).sendCommand("CamerasCommand", Request.Method.GET, null);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires renderThread to be set. It mirrors stopPreview for capture, posting message 4 to
     * the OSD handler.
     */
    public void stopCapture() {
        GlRenderer glRunner = renderThread.getHandler();
        if (glRunner != null) glRunner.sendStopCapture();
        if (recorder != null) recorder.onCaptureStopped();
        FullscreenActivity.osdHandler.obtainMessage(4).sendToTarget();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        GlRenderer glRunner = renderThread.getHandler();
        if (glRunner != null) {
            // Sends the view's measured size rather than the width and height passed in.
            glRunner.sendSurfaceChanged(format, surfaceView.getWidth(), surfaceView.getHeight());
        }
    }

    /**
     * Saves the current JPEG frame as PNG, and only while a reader exists. Pausing is optional,
     * and resumeStream undoes it. files[0] receives the raw bytes and files[1] goes through
     * MediaFileUtils.
     */
    public void saveSnapshot(boolean pauseStream, File[] files) {
        if (mjpegStream != null) {
            if (pauseStream) mjpegStream.pause();
            byte[] currentFrame = FrameBuffer.getInstance().getJpegBytes();
            if (currentFrame == null) return;

            Bitmap bitmap = BitmapFactory.decodeByteArray(currentFrame, 0, currentFrame.length);
            Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            float originalWidth = mutableBitmap.getWidth();
            float originalHeight = mutableBitmap.getHeight();

            Integer optionalAngle = viewModel.rotationAngle.getValue();

            // Rotates by rotationAngle, then center-crops back to the original size. Example:
            // 640x480 at 90 degrees becomes 480x640; the width is smaller, so the scale 640/480
            // gives 640x853, and the crop takes 640x480 from offset (0,186). Wider results, such
            // as at 45 degrees, are only cropped.
            if (optionalAngle != null) {
                float angle = optionalAngle;

                Matrix matrix = new Matrix();
                matrix.postRotate(angle);
                mutableBitmap = Bitmap.createBitmap(mutableBitmap, 0, 0, (int) originalWidth, (int) originalHeight, matrix, true);

                float newWidth = mutableBitmap.getWidth();
                float scaleFactor = originalWidth / newWidth;
                if (newWidth < originalWidth) {
                    mutableBitmap = Bitmap.createScaledBitmap(mutableBitmap,
                            (int) (newWidth * scaleFactor),
                            (int) (mutableBitmap.getHeight() * scaleFactor),
                            true);
                }
                int croppedWidth = (int) originalWidth;
                int croppedHeight = (int) originalHeight;
                mutableBitmap = Bitmap.createBitmap(mutableBitmap,
                        (int) ((mutableBitmap.getWidth() - croppedWidth) / 2f),
                        (int) ((mutableBitmap.getHeight() - croppedHeight) / 2f),
                        croppedWidth,
                        croppedHeight,
                        new Matrix(),
                        true);
            }

            // With a back frame present, the front and then the back overlay are drawn stretched
            // over the whole canvas, so the back ends up on top.
            Bitmap backFrame = FrameBuffer.getInstance().getBackFrame();
            if(backFrame != null) {
                Bitmap mutableBack = backFrame.copy(Bitmap.Config.ARGB_8888, true);
                Bitmap mutableFront = FrameBuffer.getInstance().getFrame().copy(Bitmap.Config.ARGB_8888, true);

                Canvas canvas = new Canvas(mutableBitmap);
                Rect positionRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());

                Paint paint = new Paint();

                canvas.drawBitmap(mutableBitmap, null, positionRect, paint);
                canvas.drawBitmap(mutableFront, null, positionRect, paint);
                canvas.drawBitmap(mutableBack, null, positionRect, paint);
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect.
            mutableBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            try {
                try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(files[0]))) {
                    outputStream.write(byteArray);
                }

                MediaFileUtils.saveImage(getContext(), byteArray, files[1]);
                MediaFileUtils.saveImage(getContext(), byteArray, files[1]);

            } catch (FileNotFoundException e) {
                Log.d("MjpegView", "File not found: " + e.getMessage());
                RecordingController.getInstance(getActivity()).showDeleteDialog();
            }
            catch (IOException e) {
                Log.d("MjpegView", "Error accessing file: " + e.getMessage());
                RecordingController.getInstance(getActivity()).showDeleteDialog();
            }
        }
    }

    /**
     * Ignores calls while a reader exists, which is why handler restarts call stopStream first.
     */
    public void startStream() {

        if (mjpegStream == null) {
            Log.i(TAG, "Starting inputstream");
            mjpegStream = new MjpegStreamReader(getContext());
            mjpegStream.start(this);
        } else {
            Log.i(TAG, "Mjpegstream not ready to start playback");
        }
    }

    /**
     * A second call finds the field null and only logs.
     */
    public void stopStream() {
        Log.i(TAG, "Stopping livestream");
        if (mjpegStream != null) {
            mjpegStream.stop();
            mjpegStream = null;
        }
    }

    /**
     * Starts recording into the given muxer, or stops the current recording.
     */
    public void toggleRecording(MuxerWrapper muxer) {
        // Nothing changes until the renderer handler exists. The flag flips first, and a null
        // muxer makes the else branch run as a stop. Encoder setup failure resets the flag and
        // asks the muxer to stop. A NullPointerException, such as from a null renderThread, is
        // caught and logged.
        try {
            if (renderThread.getHandler() == null) return;
            recordingActive = !recordingActive;
            if (recordingActive && muxer != null) {
                try {
                    recorder = new MediaEncoder(muxer);
                    recorder.prepare();
                    recorder.startRecording();
                    renderThread.configure(muxer, true);
                } catch (IOException e) {
                    e.printStackTrace();
                    recordingActive = false;
                    muxer.requestStop();
                }
            } else {
                recordingActive = false;
                renderThread.setCameraEnabled(false);
                if (recorder != null) recorder.stopRecording();
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the last encoder created, which may already be stopped or be null.
     */
    public MediaEncoder getRecorder() {
        return this.recorder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startRender();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) { stopRender(); }

    /**
     * Bound to the looper of the creating thread, the main thread in onCreateView and
     * prepareStream. Its weak reference means messages arriving after the fragment is gone are
     * dropped.
     */
    public static class LivestreamHandler extends Handler {

        private final WeakReference owner;

        LivestreamHandler(LivestreamFragment livestreamFragment) {
            owner = new WeakReference<LivestreamFragment>(livestreamFragment);
        }

        @Override
        public void handleMessage(Message msg) {

            LivestreamFragment runner = (LivestreamFragment) owner.get();

            if (runner == null) return;

            switch (msg.what) {
                case 3: {
                    runner.resetRender(); break;
                }
                // Retries while the count is below five, each as a full stop and start; the sixth
                // failure stops the stream until prepareStream resets the count.
                case 2: {
                    if(runner.retryCount < 5) {
                        runner.retryCount++;
                        runner.stopStream();
                        runner.startStream();
                        Log.i(TAG, "Retrying stream #" + runner.retryCount);
                    } else {
                        runner.stopStream();
                        Log.i(TAG, "Stream failed");
                    }
                    break;
                }
                // Sends a rotate request built with false, then starts the stream; startStream
                // does nothing if a reader already runs.
                case 4: {
                    Log.d(TAG, "Stream started!");
                    new AuthCommand(runner.requireContext()).sendCommand("RotateCommand", Request.Method.GET, RotateCommand.RotateCommandCompanion.createRotateBundle(false));
                    runner.startStream();
                    break;
                }
                case 7: {
                    runner.stopStream();
                    break;
                }
                case 6: {
                    int fps = msg.arg1;
                    int frames_dropped = msg.arg2;
                    runner.showStats(fps, frames_dropped);
                    break;
                }
                // Treats the message string as a Video.PropertiesChanged payload.
                case 5: {
                    String data = (String) msg.obj;
                    String eventType = "Video.PropertiesChanged";
                    runner.handlePropertyEvent(eventType, data);
                    break;
                }
            }
        }
        /**
         * Packs statistics into arg1 and arg2 of message 6; the fps value must already be scaled
         * by 1000 for showStats.
         */
        public void postFpsStats(int fps, int dropped) { sendMessage(obtainMessage(6, fps, dropped));
        }
    }
}
