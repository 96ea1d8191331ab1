package app.render;

import app.recording.MuxerWrapper;

/**
 * What a phone-camera recording is encoded with: the bit rate, the frame size and the muxer of
 * the recording (set once the recording's muxer exists).
 */
public class CameraSource {
    private final int bitrate;
    private final int width;
    private final int height;
    private MuxerWrapper muxer;

    public CameraSource(int bitrate, int width, int height, MuxerWrapper muxer) {
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.muxer = muxer;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public MuxerWrapper getMuxer() {
        return muxer;
    }

    public void setMuxer(MuxerWrapper muxer) {
        this.muxer = muxer;
    }
}
