package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLES20;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.recording.MuxerWrapper;

import encoder.MediaEncoder;

/**
 * Hands the phone camera's frames to the recording. On the GL thread it draws the camera texture
 * into an offscreen framebuffer of the recording's size, reads the pixels back and gives them to
 * the MediaEncoder that the recording's muxer holds. While recording, every frameStep-th frame is
 * taken, at most one per 50 ms of recording time (the timestamps passed in, which leave out
 * pauses). The GL objects belong to the current GL context; after updateSharedContext they are
 * made again in the new one.
 */
public class FrameReceiver {
    private static final long MIN_FRAME_INTERVAL_NS = 50_000_000L;

    private final int frameStep;
    private final CameraSource source;
    private final float[] texMatrix = new float[16];
    private volatile boolean recording = false;
    private int textureId = -1;
    private int frameCount = 0;
    private long lastFrameNs = -1;
    private FullFrameRect drawer;
    private int framebuffer = -1;
    private int renderTexture = -1;
    private ByteBuffer pixels;

    /**
     * @throws IOException when the source has no usable frame size
     */
    public FrameReceiver(Context context, int frameStep, CameraSource source) throws IOException {
        if (source.getWidth() <= 0 || source.getHeight() <= 0) {
            throw new IOException("No frame size for the recording: " + source.getWidth() + "x" + source.getHeight());
        }
        this.frameStep = Math.max(1, frameStep);
        this.source = source;
    }

    public void setConfig(MuxerWrapper muxer) {
        source.setMuxer(muxer);
    }

    /**
     * Called on the GL thread.
     */
    public void startRecording() {
        frameCount = 0;
        lastFrameNs = -1;
        recording = true;
    }

    /**
     * Called on the GL thread; frees the offscreen framebuffer.
     */
    public void stopRecording() {
        recording = false;
        releaseGl();
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * The GL context was replaced by the given one; the objects made in the old one went with it
     * and are made again in the new one on the next frame.
     */
    public void updateSharedContext(EGLContext context) {
        drawer = null;
        framebuffer = -1;
        renderTexture = -1;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    /**
     * Called on the GL thread after the SurfaceTexture took its newest frame.
     */
    public void frameAvailable(SurfaceTexture surfaceTexture, long timestampNs) {
        if (!recording || textureId < 0) {
            return;
        }
        if (frameCount++ % frameStep != 0) {
            return;
        }
        if (lastFrameNs >= 0 && timestampNs - lastFrameNs < MIN_FRAME_INTERVAL_NS) {
            return;
        }
        MuxerWrapper muxer = source.getMuxer();
        MediaEncoder encoder = muxer != null ? muxer.getEncoder() : null;
        if (encoder == null) {
            return;
        }
        lastFrameNs = timestampNs;
        surfaceTexture.getTransformMatrix(texMatrix);
        encoder.encodeFrame(readFrame(), source.getBitrate());
    }

    /**
     * Recording stops; called off the GL thread, so the GL objects are left to their context.
     */
    public void release() {
        recording = false;
    }

    private Bitmap readFrame() {
        int width = source.getWidth();
        int height = source.getHeight();
        makeGlObjects(width, height);

        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glViewport(0, 0, width, height);
        drawer.drawFrame(textureId, texMatrix);
        pixels.rewind();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);

        // GL rows run bottom to top: the rows are copied in reverse into the bitmap's order.
        ByteBuffer upright = ByteBuffer.allocateDirect(width * height * 4);
        int rowBytes = width * 4;
        byte[] row = new byte[rowBytes];
        for (int y = height - 1; y >= 0; y--) {
            pixels.position(y * rowBytes);
            pixels.get(row);
            upright.put(row);
        }
        upright.rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(upright);
        return bitmap;
    }

    private void makeGlObjects(int width, int height) {
        if (framebuffer >= 0) {
            return;
        }
        drawer = new FullFrameRect(new GlFilter(GlFilter.FilterType.TEXTURE_EXT));
        pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());

        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        renderTexture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderTexture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glGenFramebuffers(1, ids, 0);
        framebuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, renderTexture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void releaseGl() {
        if (framebuffer >= 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            GLES20.glDeleteTextures(1, new int[]{renderTexture}, 0);
            drawer.release();
        }
        drawer = null;
        framebuffer = -1;
        renderTexture = -1;
    }
}
