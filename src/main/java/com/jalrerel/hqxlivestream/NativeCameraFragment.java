/*
 * Shows a live camera preview through an OpenGL ES 2 GLSurfaceView and passes the same frames to a
 * recorder, and also takes photos, switches cameras and pauses recordings. The camera is opened on
 * the main thread in onResume. When the GL thread creates its context, the renderer builds an
 * external texture and SurfaceTexture and posts it through CameraHandler, which binds it as the
 * camera's preview target. Each new camera frame triggers requestRender, and onDrawFrame latches
 * the frame, drives the recorder's start and stop states, passes the frame on with a
 * pause-adjusted timestamp, then draws it on screen. toggleRecording, pauseRecording and
 * resumeRecording update fragment fields and queue renderer calls onto the GL thread.
 */
package com.jalrerel.hqxlivestream;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.jalrerel.hqxlivestream.Recorder.GLRecording.AspectFrameLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import encoder.MediaEncoder;
import app.render.CameraParamsHelper;
import app.render.FrameReceiver;
import app.render.CameraSource;
import app.render.FullFrameRect;
import app.render.GlFilter;
import control.ControlViewModel;
import app.util.PhotoCallback;
import app.media.AppPreferences;
import app.media.MediaFileUtils;
import app.recording.MuxerWrapper;
import app.recording.RecordingController;

public class NativeCameraFragment extends Fragment
        implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * Static, so the selected lens is shared by every instance and survives showInContainer
     * replacing this fragment with a new one; switchCamera toggles only between ids 0 and 1.
     */
    private static int cameraId;
    private static final String TAG = "NativeCameraFragment";
    /**
     * When true, onDrawFrame skips updateTexImage, so the texture keeps its last latched camera
     * frame and every draw repeats it; it is written on the main thread and read on the GL thread
     * and by the thread started in toggleRecording.
     */
    private boolean keepDrawing = false;

    private CameraHandler handler;
    private GLSurfaceView glSurfaceView;
    private CameraSurfaceRenderer renderer;
    private View rootView;

    /**
     * Set by pauseRecording and cleared by resumeRecording; while true, onDrawFrame still draws
     * the preview but passes no frames to the frame recorder.
     */
    private boolean paused;

    private Camera camera;
    /**
     * Preview size picked in openCamera; used for the layout aspect ratio, sent to the renderer,
     * and matched against picture sizes when taking photos.
     */
    private int previewWidth;
    private int previewHeight;
    private FrameReceiver frameRecorder;
    private MediaEncoder videoRecorder;
    /**
     * Flipped on every toggleRecording call, so calls must alternate between start and stop.
     */
    private boolean recordingActive = false;
    private MuxerWrapper recordingConfig;
    private PhotoCallback pictureCallback;

    /**
     * Called by the camera with the JPEG bytes; the export and the file write run on a new thread,
     * and every outcome returns to the UI thread to restart the preview, which the camera stops
     * after takePicture, dismiss the progress dialog and report to pictureCallback.
     */
    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {

            new Thread() {
                @Override
                public void run() {
                    MediaFileUtils.exportMedia(getActivity(), 0, files -> {
                        // A null file array from exportMedia counts as failure, so the bytes are
                        // dropped.
                        if (files == null) {
                            getActivity().runOnUiThread(() -> {
                                startPreview();
                                DialogUtils.dismissProgress(getActivity());
                                pictureCallback.onResult(null); // null signal error
                            });
                        } else {
                            try {
                                // Only the first returned file receives the bytes;
                                // try-with-resources closes the stream before success is reported.
                                try (FileOutputStream fos = new FileOutputStream(files[0])) {
                                    fos.write(bytes);
                                }

                                getActivity().runOnUiThread(() -> {
                                    startPreview();
                                    DialogUtils.dismissProgress(getActivity());
                                    pictureCallback.onResult(files);
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                                getActivity().runOnUiThread(() -> {
                                    startPreview();
                                    DialogUtils.dismissProgress(getActivity());
                                    pictureCallback.onResult(null); // null signal error
                                });
                            }
                        }
                    });
                }
            }.start();
        }
    };

    /**
     * Created in onCreate on the main thread, so its messages run there; this is how the GL thread
     * hands the new SurfaceTexture to bindPreviewTexture, which talks to the camera. The weak
     * reference lets the fragment be collected while messages are still queued.
     */
    private static class CameraHandler extends Handler {
        private WeakReference fragmentRef;

        CameraHandler(NativeCameraFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            android.util.Log.d(TAG, "CameraHandler [" + this + "]: what=" + what);
            NativeCameraFragment fragment = (NativeCameraFragment) fragmentRef.get();
            // The reference is cleared in onDestroy, so messages arriving after that are dropped.
            if (fragment == null) {
                android.util.Log.w(TAG, "CameraHandler.handleMessage: activity is null");
                return;
            }
            switch (what) {
                // Message 0, sent by onSurfaceCreated with the SurfaceTexture as obj, is the only
                // one handled; any other value throws.
                case 0:
                    fragment.bindPreviewTexture((SurfaceTexture) inputMessage.obj);
                    break;
                default:
                    throw new RuntimeException("unknown msg " + what);
            }
        }

        void clearRef() {
            fragmentRef.clear();
        }
    }

    /**
     * Inner class, so it reads the fragment's frameRecorder, paused, keepDrawing and handler
     * directly. Apart from hasPendingTimestamp, its methods are called on the GL thread through
     * GLSurfaceView callbacks or queueEvent.
     */
    private class CameraSurfaceRenderer implements GLSurfaceView.Renderer {
        private SurfaceTexture surfaceTexture;
        /**
         * Draws the texture to the screen with the current filter; recreated with each GL context.
         */
        private FullFrameRect eglCore;
        /**
         * 4x4 texture transform from the SurfaceTexture, refreshed before every draw.
         */
        private final float[] transformMatrix = new float[16];
        private long lastTimestamp = 0L;
        private long currentTimestamp;
        /**
         * Pause and resume times in nanoseconds, paired by index: entry i of each list bounds the
         * i-th gap removed from recorded timestamps.
         */
        private List pauseTimestamps = new ArrayList<Long>();
        private List resumeTimestamps = new ArrayList<Long>();
        private boolean inPause;
        private boolean resumePending = false;
        private int textureId = -1;
        /**
         * -1 until onSurfaceCreated. After that, 0 means the frame recorder is stopped, 1 means it
         * is recording, and 2 means it is recording but must be moved to the current EGL context
         * on the next draw.
         */
        private int recordingStatus = -1;
        private boolean recordingEnabled = false;
        private boolean previewSizeChanged = false;
        /**
         * These shadow the fragment's fields of the same name. They stay -1 until
         * setCameraPreviewSize runs, and onDrawFrame skips screen drawing until both are positive.
         */
        private int previewWidth = -1;
        private int previewHeight = -1;
        /**
         * Starts out different from filterMode, so the first draw with a known size calls
         * updateFilter once.
         */
        private int lastFilterMode = -1;
        private int filterMode = 0;

        CameraSurfaceRenderer() {
        }

        /**
         * Returns System.nanoTime(); the adjustment branch is taken only when the clock reads
         * exactly -1, otherwise the value is returned as read.
         */
        private long getTimestamp() {
            long ts = System.nanoTime();
            if (ts == -1L) {
                Log.i("CameraSurfaceRenderer", "Timestamp was not initialized");
                if (ts < lastTimestamp) {
                    ts += (lastTimestamp - ts);
                }
            }
            return ts;
        }

        /**
         * Clearing both lists when recording starts keeps pause gaps from an earlier recording out
         * of the new one's timestamps; the status switch in onDrawFrame acts on the flag at the
         * next draw.
         */
        void setRecording(boolean recordingEnabled) {
            android.util.Log.d("CameraSurfaceRenderer", "changeRecordingState: was " + this.recordingEnabled + " now " + recordingEnabled);
            this.recordingEnabled = recordingEnabled;
            if (recordingEnabled) {
                pauseTimestamps.clear();
                resumeTimestamps.clear();
            }
        }

        /**
         * Stores the timestamp of the last frame passed to the recorder (0 if none yet) as the
         * pause start; the inPause guard keeps repeated calls from adding duplicate entries.
         */
        void recordPause() {
            if (!inPause) {
                pauseTimestamps.add(currentTimestamp);
                Log.i("CameraSurfaceRenderer", "Adding timestamp: " + currentTimestamp);
                inPause = true;
            }
        }

        /**
         * Stores no time itself: resumePending makes the timestamp of the next frame passed on the
         * resume entry. This mark is set only when a frame recorder exists.
         */
        void recordResume() {
            if (inPause) {
                inPause = false;
                if (frameRecorder != null) {
                    resumePending = true;
                }
            }
        }

        /**
         * Records the size of the incoming camera preview frames.
         */
        void setCameraPreviewSize(int width, int height) {
            android.util.Log.d("CameraSurfaceRenderer", "setCameraPreviewSize");
            previewWidth = width;
            previewHeight = height;
            previewSizeChanged = true;
        }

        /**
         * Only mode 0, the external-texture filter, is handled. The filter is replaced only when
         * its type differs, and previewSizeChanged is set so the new filter gets the texture size
         * in the same draw.
         */
        void updateFilter() {
            android.util.Log.d("CameraSurfaceRenderer", "Updating filter to " + filterMode);
            if (filterMode == 0) {

                GlFilter.FilterType newFilter = GlFilter.FilterType.TEXTURE_EXT;
                if (newFilter != eglCore.getFilter().getFilterType()) {
                    eglCore.changeFilter(new GlFilter(newFilter));
                    previewSizeChanged = true;
                }

            } else {

                throw new RuntimeException("Unknown filter mode " + filterMode);
            }

            lastFilterMode = filterMode;
        }

        /**
         * The steps run in order: latch the newest frame, settle the recorder state, pass the
         * frame to the recorder, then draw on screen. The recorder steps run before the size
         * check, so recording receives frames even while screen drawing is skipped.
         */
        public void onDrawFrame(GL10 unused) {
            try {
                // Skipped while frozen so the previous frame is reused; a released SurfaceTexture
                // throws IllegalStateException, which is only logged.
                if (surfaceTexture != null && !keepDrawing) {
                    surfaceTexture.updateTexImage();
                }
            } catch (IllegalStateException e) {
                Log.e("CameraSurfaceRenderer", "Tried to set surface texture after release!");
            }

            if (frameRecorder != null) {
                if (recordingEnabled) {
                    // Recording wanted: status 0 starts the recorder, and status 2 means it kept
                    // running across a new GL context and is pointed at the current one. Either
                    // way the status becomes 1.
                    switch (recordingStatus) {
                        case 0:
                            Log.d("CameraSurfaceRenderer", "START recording");
                            frameRecorder.startRecording();
                            recordingStatus = 1;
                            break;
                        case 1:
                            break;
                        case 2:
                            Log.d("CameraSurfaceRenderer", "RESUME recording");
                            frameRecorder.updateSharedContext(EGL14.eglGetCurrentContext());
                            recordingStatus = 1;
                            break;
                        default:
                            throw new RuntimeException("unknown status " + recordingStatus);
                    }
                } else {
                    // Recording not wanted: a recorder in status 1 or 2 is stopped and the status
                    // returns to 0; status 0 needs nothing.
                    switch (recordingStatus) {
                        case 0:
                            break;
                        case 1:
                        case 2:
                            Log.d("CameraSurfaceRenderer", "STOP recording");
                            frameRecorder.stopRecording();
                            recordingStatus = 0;
                            break;
                        default:
                            throw new RuntimeException("unknown status " + recordingStatus);
                    }
                }

                frameRecorder.setTextureId(textureId);

                // Paused frames are not passed to the recorder, so the recorded stream has a gap
                // that the offset below removes.
                if (!paused) {

                    currentTimestamp = getTimestamp();
                    if (currentTimestamp != 0) {
                        // The first frame after recordResume supplies the resume time.
                        if (resumePending) {
                            resumeTimestamps.add(currentTimestamp);
                            Log.i("CameraSurfaceRenderer", "Adding timestamp: " + currentTimestamp);
                            resumePending = false;
                        }
                        // Shift the timestamp back by the total time spent paused
                        long tsOut = currentTimestamp;
                        // Example: pauses at 10 s and 20 s with resumes at 13 s and 22 s give diff
                        // 5 s, so a frame at 30 s is passed on as 25 s. A pause without its resume
                        // throws inside the loop; that is logged, and tsOut keeps the offset of
                        // the pairs already summed.
                        if (!pauseTimestamps.isEmpty() && !resumeTimestamps.isEmpty()) {
                            long diff = 0;
                            for (int i = 0; i < pauseTimestamps.size(); i++) {
                                try {
                                    long pauseTimestamp = (Long) pauseTimestamps.get(i);
                                    long resumeTimestamp = (Long) resumeTimestamps.get(i);
                                    diff += resumeTimestamp - pauseTimestamp;
                                    tsOut = currentTimestamp - diff;
                                } catch (IndexOutOfBoundsException e) {
                                    Log.e("CameraSurfaceRenderer", "Missing an entry for pause/resume pair.");
                                    e.printStackTrace();
                                }
                            }
                            Log.i("CameraSurfaceRenderer", "Total diff: " + diff);
                        }
                        if (surfaceTexture != null) {
                            frameRecorder.frameAvailable(surfaceTexture, tsOut);
                        }
                    }
                }
            }
            // Screen drawing needs the texture size, which only arrives through
            // setCameraPreviewSize.
            if (previewWidth <= 0 || previewHeight <= 0) {
                Log.i("CameraSurfaceRenderer", "Drawing before incoming texture size set; skipping");
                return;
            }
            if (lastFilterMode != filterMode) {
                updateFilter();
            }
            // Set by setCameraPreviewSize and by a filter change; the size is pushed to the filter
            // once and the flag is cleared.
            if (previewSizeChanged) {
                eglCore.getFilter().setTextureSize(previewWidth, previewHeight);
                previewSizeChanged = false;
            }
            if (surfaceTexture != null) {
                surfaceTexture.getTransformMatrix(transformMatrix);
            }
            eglCore.drawFrame(textureId, transformMatrix);
        }

        /**
         * This runs for every new GL context, so the texture, the SurfaceTexture and the FullFrameRect
         * are rebuilt each time. If a recording is still running it continues in status 2 instead
         * of restarting. The texture is posted to the handler, which binds it to the camera.
         */
        public void onSurfaceCreated(GL10 unused, EGLConfig config) {
            Log.d("CameraSurfaceRenderer", "onSurfaceCreated");
            // recordingEnabled is worked out again because a recording may have kept running while
            // the old context was lost. It continues as status 2 only if both the frame recorder
            // and RecordingController report recording.
            if (frameRecorder == null) {
                recordingStatus = 0;
            } else {
                recordingEnabled = frameRecorder.isRecording() && RecordingController.getInstance(getActivity()).isRecording();
                if (recordingEnabled) {
                    recordingStatus = 2;
                } else {
                    recordingStatus = 0;
                }
            }
            eglCore = new FullFrameRect(new GlFilter(GlFilter.FilterType.TEXTURE_EXT));
            textureId = eglCore.createTextureObject();
            // The previous SurfaceTexture belongs to the old texture id, so it is released before
            // being replaced.
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
            surfaceTexture = new SurfaceTexture(textureId);
            // Binding happens on the main thread through CameraHandler rather than here, because
            // the camera is opened on that thread.
            handler.sendMessage(handler.obtainMessage(0, surfaceTexture));
        }

        /**
         * Called from outside the GL thread through the fragment's hasPendingTimestamp; it is true
         * between recordResume and the first frame passed to the recorder after it.
         */
        boolean hasPendingTimestamp() {
            return resumePending;
        }

        public void onSurfaceChanged(GL10 unused, int width, int height) {
            Log.d("CameraSurfaceRenderer", "onSurfaceChanged " + width + "x" + height);
        }
    }

    /**
     * Requires that no camera is open; releaseCamera resets the field. Opens cameraId, has
     * CameraParamsHelper set a preview size on the parameters for the requested size, sets focus,
     * orientation and the recording hint, and stores the resulting preview size.
     */
    private void openCamera(int desiredWidth, int desiredHeight) {
        if (camera != null) {
            throw new RuntimeException("camera already initialized");
        }

        Camera.CameraInfo info = new Camera.CameraInfo();

        // Read before opening; its facing and mounting orientation drive the rotation below.
        Camera.getCameraInfo(cameraId, info);

        camera = Camera.open(cameraId);
        // If opening the chosen id returns null, the default camera is tried; only if that also
        // returns null does this throw.
        if (camera == null) {
            Log.d(TAG, "No front-facing camera found; opening default");
            camera = Camera.open();
        }
        if (camera == null) {
            throw new RuntimeException("Unable to open camera");
        }

        Camera.Parameters parms = camera.getParameters();

        CameraParamsHelper.choosePreviewSize(parms, desiredWidth, desiredHeight);

        List<String> modes = parms.getSupportedFocusModes();
        boolean contains = modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        if (contains) {
            parms.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        parms.setRecordingHint(true);

        int rotation = computeOrientation(info);

        Log.i(TAG, "Orientation set " + rotation);
        camera.setDisplayOrientation(rotation);
        // Display orientation and JPEG rotation differ for the front camera, where a display
        // rotation of 90 becomes a picture rotation of 270. The back camera uses the same value
        // for both.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            parms.setRotation((360 - rotation) % 360);
        } else {
            parms.setRotation(rotation);
        }

        // Parameters are applied once, after all changes; the preview size is then read back from
        // the same object.
        camera.setParameters(parms);

        int[] fpsRange = new int[2];
        Camera.Size mCameraPreviewSize = parms.getPreviewSize();
        parms.getPreviewFpsRange(fpsRange);

        previewWidth = mCameraPreviewSize.width;
        previewHeight = mCameraPreviewSize.height;
    }

    /**
     * Stops the preview before release. Setting the field to null lets openCamera run again and
     * makes startPreview, stopPreview and bindPreviewTexture skip the camera.
     */
    private void releaseCamera() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Used by jpegCallback to restart the preview that the camera stops after taking a picture;
     * does nothing without an open camera.
     */
    public void startPreview() {
        Log.d(TAG, "resuming preview...");
        if (camera != null) {
            Log.d(TAG, "we start le preview...");
            camera.startPreview();
        } else {
            Log.d(TAG, "whelp, camera is null.");
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Turns the display rotation constants 0 to 3 into degrees and combines them with the camera's
     * mounting orientation. Back camera mounted at 90 with the display at 90 gives (90 - 90 + 360)
     * % 360 = 0. Front camera at 270 with the display at 0 gives 270, then (360 - 270) % 360 = 90,
     * which makes up for the front camera's mirroring.
     */
    public int computeOrientation(Camera.CameraInfo cameraInfo) {
        int screenRotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (screenRotation) {
            case 0:
                degrees = 0;
                break;
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
                break;
        }
        int result;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Replaces the container's fragment with a new instance and runs the transaction at once so
     * findFragmentByTag can return it; the new instance is then given the shared static cameraId,
     * so it keeps the current lens.
     */
    public void showInContainer() {
        getParentFragmentManager().beginTransaction().replace(R.id.container_layout, new NativeCameraFragment(), "NativeCameraFragment").commit();
        getParentFragmentManager().executePendingTransactions();
        ((NativeCameraFragment) getParentFragmentManager()
                .findFragmentByTag("NativeCameraFragment"))
                .switchCamera(NativeCameraFragment.cameraId);
    }

    /**
     * With no open camera the id is only stored for the next openCamera. With a camera open,
     * nothing changes on devices with fewer than two cameras; -1 toggles between ids 0 and 1, 0 or
     * 1 switches only if different, and other values are ignored.
     */
    public void switchCamera(int id) {
        Log.d(TAG, "switching camera.");
        if (camera == null) {
            NativeCameraFragment.cameraId = id;
        } else {
            int numCams = Camera.getNumberOfCameras();
            if (numCams >= 2) {
                if (id == -1) {
                    releaseCamera();

                    if (cameraId == 0) {
                        cameraId = 1;
                    } else {
                        cameraId = 0;
                    }

                    openCamera(rootView.getWidth(), rootView.getHeight());
                    // onSurfaceCreated does not run again for the new camera, so the existing
                    // SurfaceTexture is bound again here to restart the preview on it.
                    if (renderer.surfaceTexture != null) {
                        bindPreviewTexture(renderer.surfaceTexture);
                    }
                } else if (id == 0 || id == 1) {
                    if (cameraId != id) {
                        releaseCamera();
                        cameraId = id;
                        openCamera(rootView.getWidth(), rootView.getHeight());
                        if (renderer.surfaceTexture != null) {
                            bindPreviewTexture(renderer.surfaceTexture);
                        }
                    }
                }
            }
        }
    }

    public MediaEncoder getRecorder() {
        return videoRecorder;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Any RuntimeException from the camera calls, including a null camera, is logged and the
     * callback gets null afterwards. The picture size is set to the preview size when supported.
     */
    public void capturePhotoWithProgress(PhotoCallback callback) {
        try {
            pictureCallback = callback;
            // Dismissed by jpegCallback once the picture is handled, or by the posted task below
            // on failure.
            DialogUtils.showProgressAsync(getActivity(), getResources().getString(R.string.processing_message));
            Camera.Parameters params = camera.getParameters();

            setPictureSizeIfSupported(params);
            camera.setParameters(params);
            camera.takePicture(null, null, jpegCallback);
        } catch (RuntimeException ex) {
            Log.e(TAG, "takePicture failed. Ignoring...");
            // Posted, so the caller shows its controls before the session is reset.
            rootView.post(() -> {
                DialogUtils.dismissProgress(getActivity());
                callback.onResult(null);
            });
        }
    }

    /**
     * Same capture without the progress dialog or exception handling, so it needs an open camera;
     * jpegCallback still calls dismissProgress when it finishes.
     */
    public void capturePhoto(PhotoCallback callback) {
        pictureCallback = callback;
        Camera.Parameters params = camera.getParameters();
        setPictureSizeIfSupported(params);
        camera.setParameters(params);
        camera.takePicture(null, null, jpegCallback);
    }

    /** Sets the picture size to the preview size, but only when the camera supports that size. */
    private void setPictureSizeIfSupported(Camera.Parameters params) {
        // Example: with a 1280x720 preview, only an exact 1280x720 entry changes the picture size;
        // otherwise the camera keeps its current picture size.
        for (Camera.Size size : params.getSupportedPictureSizes()) {
            if (size.width == previewWidth && size.height == previewHeight) {
                params.setPictureSize(previewWidth, previewHeight);
                break;
            }
        }
    }

    /**
     * Starting builds a new frame recorder and encoder for the given muxer wrapper. Stopping
     * unfreezes the preview unless ignoreOrientation is true, then stops the encoder. The renderer
     * gets the recording flag last, on the GL thread, where onDrawFrame starts or stops the frame
     * recorder.
     */
    public void toggleRecording(MuxerWrapper wrapper, boolean ignoreOrientation) {
        recordingActive = !recordingActive;
        if (recordingActive) {
            recordingConfig = wrapper;
            initFrameRecorder();

            frameRecorder.setConfig(recordingConfig);

            // PhotoTalk muxers are the ones made to keep their files; they record a frozen frame.
            if (recordingConfig.isKeepFiles()) {

                setKeepDrawing(true);
                // The frozen texture receives no camera frames, so this thread queues a draw every
                // 500 ms to keep feeding the recorder; once keepDrawing turns false it queues one
                // final draw.
                new Thread() {
                    @Override
                    public void run() {
                        while (keepDrawing) {
                            try {
                                glSurfaceView.queueEvent(() -> renderer.onDrawFrame(null));
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        glSurfaceView.queueEvent(() -> {
                            renderer.onDrawFrame(null); // Draw last frame after recording is finished
                        });
                    }
                }.start();
            }

            try {
                videoRecorder = new MediaEncoder(wrapper);
                videoRecorder.prepare();
                videoRecorder.startRecording();
            } catch (IOException e) {
                e.printStackTrace();
                // If the encoder cannot be prepared or started, the wrapper is asked to stop.
                recordingConfig.requestStop();
            }
        } else {
            if (!ignoreOrientation) {
                setKeepDrawing(false);
            }
            if (videoRecorder != null) {
                videoRecorder.stopRecording();
            }
        }

        glSurfaceView.queueEvent(() -> renderer.setRecording(recordingActive));
    }

    /**
     * Scales the root view so its long side is 640, using an integer divisor of at least 1.
     * Example: 1920x1080 gives divisor 3 and 640x360; portrait 1080x1920 gives 360x640; 1000x600
     * gives divisor 1 and 640x600; a square view gives 640x640.
     */
    private void initFrameRecorder() {
        int width = 640;
        int height;
        int STANDARD_BIG_SIDE_DIMEN = 640;

        if (rootView.getWidth() > rootView.getHeight()) {
            int ratio = Math.max(1, rootView.getWidth() / STANDARD_BIG_SIDE_DIMEN);
            height = rootView.getHeight() / ratio;
        } else {
            if (rootView.getHeight() > rootView.getWidth()) {
                int ratio = Math.max(1, rootView.getHeight() / STANDARD_BIG_SIDE_DIMEN);
                width = rootView.getWidth() / ratio;
            }
            height = STANDARD_BIG_SIDE_DIMEN;
        }

        try {
            // The bitrate comes from the saved quality preference.
            int bitrate = AppPreferences.getQualityBitrate(getActivity());
            CameraSource source = new CameraSource(bitrate, width, height, recordingConfig);
            frameRecorder = new FrameReceiver(getActivity(), 1, source);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the index in the arguments under ARG_SECTION_NUMBER.
     */
    public static NativeCameraFragment newInstance(int index) {
        NativeCameraFragment fragment = new NativeCameraFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ARG_SECTION_NUMBER", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Created here on the main thread, so onSurfaceCreated's messages are handled on that
        // thread.
        handler = new CameraHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        rootView = inflater.inflate(R.layout.fragment_native_camera, parent, false);
        glSurfaceView = rootView.findViewById(R.id.glSurfaceView);
        // ES 2 context. With RENDERMODE_WHEN_DIRTY, live frames are drawn only after
        // requestRender, which onFrameAvailable calls; queued events that call onDrawFrame draw
        // outside that path.
        glSurfaceView.setEGLContextClientVersion(2);
        renderer = new CameraSurfaceRenderer();
        glSurfaceView.setRenderer(renderer);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // Returns false, so this view does not consume touches.
        rootView.setOnTouchListener((v, event) -> false);

        return rootView;
    }

    /**
     * Opens the camera on every resume, sized to the root view, and sets the layout to the
     * preview's aspect ratio (1280x720 gives about 1.78). The preview size is then queued to the
     * GL thread, and the camera is bound to a texture when onSurfaceCreated posts one through
     * CameraHandler.
     */
    @Override
    public void onResume() {
        super.onResume();
        int width = rootView.getWidth();
        int height = rootView.getHeight();
        Log.i(TAG, "Camera opening with " + width + ", " + height);
        openCamera(width, height);
        AspectFrameLayout aspectFrameLayout = rootView.findViewById(R.id.aspectFrameLayout);
        double aspectRatio = (double) previewWidth / previewHeight;
        aspectFrameLayout.setAspectRatio(aspectRatio);
        glSurfaceView.onResume();

        final CameraSurfaceRenderer surfaceRenderer = renderer;
        // The lambda reads the fragment's preview fields when it runs on the GL thread.
        glSurfaceView.queueEvent(() -> surfaceRenderer.setCameraPreviewSize(previewWidth, previewHeight));
    }

    /**
     * An active recording is finished and the on-screen controls are reset before the camera is
     * released, so onResume can open it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (RecordingController.getInstance(getActivity()).isRecording()) {
            ControlViewModel osdViewModel = new ViewModelProvider(requireActivity()).get(ControlViewModel.class);
            RecordingController.getInstance(getActivity()).onPlaybackFinished();
            osdViewModel.resetControls();
        }
        releaseCamera();
        glSurfaceView.onPause();
    }

    /**
     * paused stops frame delivery from the next draw on, while recordPause on the GL thread stores
     * the time of the last frame passed on as the gap start. Message 1 goes to
     * FullscreenActivity's handler.
     */
    public void pauseRecording() {
        paused = true;
        glSurfaceView.queueEvent(() -> renderer.recordPause());
        if (videoRecorder != null) {
            videoRecorder.onPreviewStopped();
        }
        FullscreenActivity.osdHandler.obtainMessage(1).sendToTarget();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        handler.clearRef();
        if (frameRecorder != null) {
            // Releases the frame recorder if one was ever created.
            frameRecorder.release();
        }
    }

    /**
     * Clearing the flag queues one draw so the screen and recorder move from the frozen frame to
     * the newest camera frame.
     */
    public void setKeepDrawing(boolean value) {
        keepDrawing = value;
        if (!keepDrawing) {
            glSurfaceView.queueEvent(() -> renderer.onDrawFrame(null));
        }
    }

    /**
     * Frame delivery resumes at the next draw, and recordResume marks that frame's time as the gap
     * end so later timestamps are shifted back. Message 4 goes to FullscreenActivity's handler.
     */
    public void resumeRecording() {
        paused = false;

        final CameraSurfaceRenderer gl = renderer;
        glSurfaceView.queueEvent(() -> gl.recordResume());
        if (videoRecorder != null) {
            videoRecorder.onCaptureStopped();
        }

        FullscreenActivity.osdHandler.obtainMessage(4).sendToTarget();
    }

    /**
     * Reads the renderer's flag from the calling thread, not through the GL queue.
     */
    public boolean hasPendingTimestamp() {
        return renderer.hasPendingTimestamp();
    }

    /**
     * Runs on the main thread, from CameraHandler or switchCamera. It registers this fragment for
     * frame callbacks even when no camera is open, and a failing setPreviewTexture is rethrown as
     * an unchecked exception.
     */
    private void bindPreviewTexture(SurfaceTexture texture) {
        texture.setOnFrameAvailableListener(this);
        try {
            if (camera != null) {
                camera.setPreviewTexture(texture);
            }
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
        if (camera != null) {
            startPreview();
        }
    }

    /**
     * Called for each new camera frame; because the view renders only when dirty, this is what
     * makes onDrawFrame run for live frames.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        glSurfaceView.requestRender();
    }
}
