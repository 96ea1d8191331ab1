/*
 * Holds the latest stream data as a process-wide singleton: a JPEG byte array set by the stream
 * reader and two ARGB_8888 bitmaps. Each of the three slots has its own lock, so work on one slot
 * never blocks the others. Each bitmap slot has a snapshot-and-restore cycle. A copy call saves a
 * mutable duplicate, and a restore call replaces the slot with an immutable duplicate of that
 * saved copy.
 */
package livestream;

import android.graphics.Bitmap;

public class FrameBuffer {
    private Bitmap frontFrame = null;
    private byte[] jpegBytes = null;
    private Bitmap backFrame = null;
    private Bitmap frame = null;
    private Bitmap backFrameCopy = null;
    private Bitmap frameCopy = null;
    
    private final Object frameLock = new Object();
    private final Object backFrameLock = new Object();
    private final Object jpegLock = new Object();
    
    private FrameBuffer() {
    }
    /**
     * The holder class is built on the first call, and JVM class initialization guarantees the
     * instance is created once even with concurrent callers.
     */
    public static FrameBuffer getInstance() {
        return FrameBufferHolder.getInstance();
    }

    /**
     * createFrame must have run first, since frame starts null. The returned bitmap is the same
     * object restoreFrame later copies, so edits made to it carry into the restore.
     */
    public Bitmap copyFrame() {
        synchronized (frameLock) {
            frameCopy = frame.copy(Bitmap.Config.ARGB_8888, true);
            return frameCopy;
        }
    }
    public Bitmap copyBackFrame() {
        synchronized (backFrameLock) {
            backFrameCopy = backFrame.copy(Bitmap.Config.ARGB_8888, true);
            return backFrameCopy;
        }
    }

    public byte[] getJpegBytes() {
        synchronized (jpegLock) {
            return jpegBytes;
        }
    }

    public Bitmap getFrame() {
        synchronized (frameLock) {
            return frame;
        }
    }
    public Bitmap getBackFrame() {
        synchronized (backFrameLock) {
            return backFrame;

        }
    }
    public void createFrame(int w, int h) {
        synchronized (frameLock) {
            frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
    }
    public void createBackFrame(int w, int h) {
        synchronized (backFrameLock) {
            backFrame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Needs a prior copyFrame. The restored frame is immutable because this copy passes false for
     * mutability.
     */
    public void restoreFrame() {
        synchronized (frameLock) {
            frame = frameCopy.copy(Bitmap.Config.ARGB_8888, false);
        }
    }
    public void restoreBackFrame() {
        synchronized (backFrameLock) {
            backFrame = backFrameCopy.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    /**
     * Package-private, so only this package's code, such as the stream reader, publishes frames.
     * The lock makes the new array visible to getJpegBytes on other threads.
     */
    void setJpegBytes(byte[] bytes) {
        synchronized (jpegLock) {
            this.jpegBytes = bytes;
        }
    }

    private abstract static class FrameBufferHolder {
        private static final FrameBuffer instance = new FrameBuffer();
        static FrameBuffer getInstance() {
            return FrameBufferHolder.instance;
        }
    }
}
