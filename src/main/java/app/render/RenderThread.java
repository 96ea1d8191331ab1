package app.render;

import android.content.Context;
import android.os.Looper;
import android.view.SurfaceHolder;

import app.recording.MuxerWrapper;

/**
 * Stand-in for the app's GL render thread, which is not rebuilt here. It runs a looper for its
 * GlRenderer, which draws the newest FrameBuffer JPEG onto the SurfaceView's surface with a
 * Canvas and, while a recording is configured, hands the frames to the muxer's encoder. This
 * class keeps what the renderer reads across threads: the display rotation and the recording.
 */
public class RenderThread extends Thread {
    private static final int ROTATION_STEP = 5;
    private static final long ROTATION_STEP_MS = 5;

    final Context context;
    final SurfaceHolder holder;
    private final Object readyLock = new Object();
    private GlRenderer renderer;

    private volatile int rotation = 0;
    private volatile MuxerWrapper muxer;
    private volatile boolean cameraEnabled = false;

    public RenderThread(Context context, SurfaceHolder holder) {
        this.context = context;
        this.holder = holder;
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (readyLock) {
            renderer = new GlRenderer(this);
            readyLock.notifyAll();
        }
        Looper.loop();
        synchronized (readyLock) {
            renderer = null;
        }
    }

    /**
     * Blocks until the renderer exists on this thread.
     */
    public void waitUntilReady() {
        synchronized (readyLock) {
            while (renderer == null) {
                try {
                    readyLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Null once the thread has shut down.
     */
    public GlRenderer getHandler() {
        synchronized (readyLock) {
            return renderer;
        }
    }

    /**
     * Degrees clockwise that the frame is turned on screen and in the recording.
     */
    public void setRotation(int angle) {
        rotation = angle;
        GlRenderer glRenderer = getHandler();
        if (glRenderer != null) glRenderer.sendResume();
    }

    /**
     * Turns from the current angle to the given one in small steps, counting down when
     * decreasing is true and up otherwise; the caller waits until it is done.
     */
    public void rotateTo(int angle, Boolean decreasing) throws InterruptedException {
        int target = ((angle % 360) + 360) % 360;
        int current = ((rotation % 360) + 360) % 360;
        int step = Boolean.TRUE.equals(decreasing) ? -ROTATION_STEP : ROTATION_STEP;
        while (Math.abs(current - target) >= ROTATION_STEP) {
            current = (current + step + 360) % 360;
            setRotation(current);
            Thread.sleep(ROTATION_STEP_MS);
        }
        setRotation(target);
    }

    /**
     * With enabled true, every frame drawn from now on also goes to the encoder that records into
     * the muxer.
     */
    public void configure(MuxerWrapper muxer, boolean enabled) {
        this.muxer = muxer;
        this.cameraEnabled = enabled;
    }

    /**
     * False ends handing frames to the encoder.
     */
    public void setCameraEnabled(boolean enabled) {
        cameraEnabled = enabled;
        if (!enabled) muxer = null;
    }

    /**
     * Drops the frame on screen until the next one arrives.
     */
    public void resetPreview() {
        GlRenderer glRenderer = getHandler();
        if (glRenderer != null) glRenderer.sendClear();
    }

    int getRotation() {
        return rotation;
    }

    MuxerWrapper getRecordingMuxer() {
        return cameraEnabled ? muxer : null;
    }
}
