package app.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalrerel.hqxlivestream.FullscreenActivity;

import app.media.AppPreferences;
import app.recording.MuxerWrapper;

import encoder.MediaEncoder;

import livestream.FrameBuffer;
import livestream.LivestreamFragment;

/**
 * Stand-in for the app's GL renderer, which is not rebuilt here: a Handler on its RenderThread
 * that draws with a Canvas instead of OpenGL. A new frame (sendReset) is decoded from the
 * FrameBuffer JPEG and drawn, turned by the thread's rotation and fitted into the view, on the
 * next vsync (sendDoFrame). While recording, each vsync also hands the encoder the frame with
 * the drawing and OSD layers on top, at most every 50 ms; not while the recording is paused.
 * Once a second it reports the frames shown per second and the frames replaced before they were
 * shown (LivestreamFragment.frameHandler message 6), and whenever the area the frame fills in the
 * view changes it sends that size and its scale to frame pixels to the OSD layers
 * (FullscreenActivity.osdHandler message 7).
 */
public class GlRenderer extends Handler {
    private static final int MSG_SURFACE_CREATED = 0;
    private static final int MSG_SURFACE_CHANGED = 1;
    private static final int MSG_DO_FRAME = 2;
    private static final int MSG_RESET = 3;
    private static final int MSG_RESUME = 4;
    private static final int MSG_STOP_PREVIEW = 5;
    private static final int MSG_STOP_CAPTURE = 6;
    private static final int MSG_SHUTDOWN = 7;
    private static final int MSG_CLEAR = 8;
    private static final int MSG_STOP_RENDERING = 9;
    private static final long ENCODE_INTERVAL_NS = 50_000_000L;

    private final RenderThread thread;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap frame;
    private boolean surfaceReady = false;
    private boolean newFrame = false;
    private boolean dirty = false;
    private boolean recordingPaused = false;
    private long lastEncodeNs = 0;
    private int viewWidth;
    private int viewHeight;
    private int framesShown = 0;
    private int framesDropped = 0;
    private long statsStartNs = -1;
    private float osdWidth;
    private float osdHeight;

    GlRenderer(RenderThread thread) {
        super(Looper.myLooper());
        this.thread = thread;
    }

    public void sendSurfaceCreated() {
        sendEmptyMessage(MSG_SURFACE_CREATED);
    }

    public void sendSurfaceChanged(int format, int width, int height) {
        sendMessage(obtainMessage(MSG_SURFACE_CHANGED, width, height));
    }

    public void sendViewSize(int width, int height) {
        sendMessage(obtainMessage(MSG_SURFACE_CHANGED, width, height));
    }

    public void sendDoFrame(long frameTimeNanos) {
        sendMessage(obtainMessage(MSG_DO_FRAME, frameTimeNanos));
    }

    /**
     * A new frame is in the FrameBuffer.
     */
    public void sendReset() {
        sendEmptyMessage(MSG_RESET);
    }

    /**
     * Draws the current frame again.
     */
    public void sendResume() {
        sendEmptyMessage(MSG_RESUME);
    }

    /**
     * The recording pauses: no frames go to the encoder.
     */
    public void sendStopPreview() {
        sendEmptyMessage(MSG_STOP_PREVIEW);
    }

    /**
     * The recording resumes after a pause.
     */
    public void sendStopCapture() {
        sendEmptyMessage(MSG_STOP_CAPTURE);
    }

    public void sendShutdown() {
        sendEmptyMessage(MSG_SHUTDOWN);
    }

    /**
     * Nothing more is drawn onto the surface until it is created again; while recording, frames
     * still go to the encoder.
     */
    public void stopRendering() {
        sendEmptyMessage(MSG_STOP_RENDERING);
    }

    void sendClear() {
        sendEmptyMessage(MSG_CLEAR);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SURFACE_CREATED:
                surfaceReady = true;
                dirty = true;
                break;
            case MSG_SURFACE_CHANGED:
                viewWidth = msg.arg1;
                viewHeight = msg.arg2;
                dirty = true;
                break;
            case MSG_DO_FRAME:
                doFrame((Long) msg.obj);
                break;
            case MSG_RESET:
                if (newFrame) framesDropped++;
                newFrame = true;
                break;
            case MSG_RESUME:
                dirty = true;
                break;
            case MSG_STOP_PREVIEW:
                recordingPaused = true;
                break;
            case MSG_STOP_CAPTURE:
                recordingPaused = false;
                break;
            case MSG_SHUTDOWN:
                surfaceReady = false;
                Looper.myLooper().quit();
                break;
            case MSG_STOP_RENDERING:
                surfaceReady = false;
                break;
            case MSG_CLEAR:
                frame = null;
                newFrame = false;
                dirty = true;
                break;
        }
    }

    private void doFrame(long frameTimeNanos) {
        if (newFrame) {
            newFrame = false;
            byte[] jpeg = FrameBuffer.getInstance().getJpegBytes();
            Bitmap decoded = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            if (decoded != null) {
                frame = decoded;
                dirty = true;
                framesShown++;
            }
        }
        reportStats(frameTimeNanos);
        if (frame != null && viewWidth > 0 && viewHeight > 0) reportOsdSize();
        if (dirty && surfaceReady) {
            draw();
            dirty = false;
        }
        MuxerWrapper muxer = thread.getRecordingMuxer();
        MediaEncoder encoder = muxer == null ? null : muxer.getEncoder();
        if (encoder != null && frame != null && !recordingPaused
                && frameTimeNanos - lastEncodeNs >= ENCODE_INTERVAL_NS) {
            lastEncodeNs = frameTimeNanos;
            encoder.encodeFrame(composeRecordingFrame(), AppPreferences.getQualityBitrate(thread.context));
        }
    }

    private void reportStats(long frameTimeNanos) {
        if (statsStartNs < 0) statsStartNs = frameTimeNanos;
        long elapsed = frameTimeNanos - statsStartNs;
        LivestreamFragment.LivestreamHandler handler = LivestreamFragment.frameHandler;
        if (elapsed < 1_000_000_000L || handler == null) return;
        // Thousandths of a frame per second, as the fragment shows them.
        handler.postFpsStats((int) (framesShown * 1_000_000_000_000L / elapsed), framesDropped);
        framesShown = 0;
        framesDropped = 0;
        statsStartNs = frameTimeNanos;
    }

    /**
     * The size of the frame fitted into the view, as draw places it, and the view pixels per
     * frame pixel.
     */
    private void reportOsdSize() {
        float[] turned = turnedSize();
        float frameWidth = turned[0], frameHeight = turned[1];
        float scale = Math.min(viewWidth / frameWidth, viewHeight / frameHeight);
        Handler osdHandler = FullscreenActivity.osdHandler;
        if (osdHandler == null || (frameWidth * scale == osdWidth && frameHeight * scale == osdHeight)) return;
        osdWidth = frameWidth * scale;
        osdHeight = frameHeight * scale;
        Message msg = osdHandler.obtainMessage(7);
        Bundle size = new Bundle();
        size.putFloat("width", osdWidth);
        size.putFloat("height", osdHeight);
        size.putFloat("scaleX", scale);
        size.putFloat("scaleY", scale);
        msg.setData(size);
        msg.sendToTarget();
    }

    private void draw() {
        Canvas canvas = thread.holder.lockCanvas();
        if (canvas == null) return;
        try {
            canvas.drawColor(Color.BLACK);
            if (frame != null) {
                int width = viewWidth > 0 ? viewWidth : canvas.getWidth();
                int height = viewHeight > 0 ? viewHeight : canvas.getHeight();
                canvas.drawBitmap(frame, turnedMatrix(width, height, false), paint);
            }
        } finally {
            thread.holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * The frame turned and, like a snapshot, scaled to cover its own size, with the drawing layer
     * and then the OSD layer drawn over it.
     */
    private Bitmap composeRecordingFrame() {
        Bitmap output = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(frame, turnedMatrix(output.getWidth(), output.getHeight(), true), paint);
        Rect bounds = new Rect(0, 0, output.getWidth(), output.getHeight());
        Bitmap drawing = FrameBuffer.getInstance().getFrame();
        if (drawing != null) canvas.drawBitmap(drawing, null, bounds, paint);
        Bitmap osd = FrameBuffer.getInstance().getBackFrame();
        if (osd != null) canvas.drawBitmap(osd, null, bounds, paint);
        return output;
    }

    /** The frame's width and height as the thread's rotation turns it. */
    private float[] turnedSize() {
        boolean sideways = ((thread.getRotation() % 180) + 180) % 180 == 90;
        return sideways ? new float[] {frame.getHeight(), frame.getWidth()} : new float[] {frame.getWidth(), frame.getHeight()};
    }

    /**
     * Centres the frame in width x height, turned by the thread's rotation and scaled to fit
     * inside (cover false) or to fill it (cover true).
     */
    private Matrix turnedMatrix(int width, int height, boolean cover) {
        int rotation = thread.getRotation();
        float[] turned = turnedSize();
        float frameWidth = turned[0], frameHeight = turned[1];
        float scale = cover
                ? Math.max(width / frameWidth, height / frameHeight)
                : Math.min(width / frameWidth, height / frameHeight);
        Matrix matrix = new Matrix();
        matrix.postTranslate(-frame.getWidth() / 2f, -frame.getHeight() / 2f);
        matrix.postRotate(rotation);
        matrix.postScale(scale, scale);
        matrix.postTranslate(width / 2f, height / 2f);
        return matrix;
    }
}
