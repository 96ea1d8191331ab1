package app.recording;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * A convenience class used by the MuxerWrapper class
 * for constructing encoded samples with support for
 * no-copy methods.
 */
public class EncodedSample
{
    /** Buffer of encoded data. */
    private ByteBuffer mData;
    /** BufferInfo object containing buffer values */
    private MediaCodec.BufferInfo mInfo;

    /**
     * Stores the given buffer and info by reference without copying them, so the caller must not
     * reuse either one until the sample is written.
     */
    public EncodedSample(ByteBuffer data, MediaCodec.BufferInfo info) {
        mData = data;
        mInfo = info;
    }

    /**
     * Gets the encoded sample buffer
     */
    public ByteBuffer getData() { return mData; }

    /**
     * Gets the metadata for the buffer
     */
    public MediaCodec.BufferInfo getInfo() { return mInfo; }
}
