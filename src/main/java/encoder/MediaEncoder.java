package encoder;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import app.recording.EncodedSample;
import app.recording.MuxerWrapper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Encodes one recording into a MuxerWrapper: the microphone (AudioRecord) as AAC on track 1, and
 * the frames the renderer hands over as H.264 on track 0. The video encoder starts with the first
 * frame, at that frame's size. Both tracks share one clock that stops while the recording is
 * paused. Muted audio is encoded as silence, so the audio track keeps its length.
 */
public class MediaEncoder {
    private static final String TAG = "MediaEncoder";
    private static final int SAMPLE_RATE = 44100;
    private static final int AUDIO_BIT_RATE = 64000;
    private static final int FRAME_RATE = 20;
    private static final long TIMEOUT_US = 10000;

    private final MuxerWrapper muxer;
    private MediaCodec audioCodec;
    private AudioRecord audioRecord;
    private Thread audioThread;
    private MediaCodec videoCodec;
    private final Object videoLock = new Object();
    private int videoWidth;
    private int videoHeight;

    private volatile boolean recording = false;
    private volatile boolean paused = false;
    private volatile boolean muted = false;
    private long startUs;
    private long pausedAtUs;
    private long pausedTotalUs;
    private long lastVideoPtsUs = -1;

    public MediaEncoder(MuxerWrapper muxer) {
        this.muxer = muxer;
    }

    /**
     * Sets up the AAC encoder and the microphone, and offers this encoder to the renderer through
     * the muxer.
     */
    public void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE);
        audioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        audioCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (SecurityException e) {
            audioCodec.release();
            throw new IOException("No permission to record audio", e);
        }
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioCodec.release();
            audioRecord.release();
            throw new IOException("Microphone not available");
        }
        muxer.setEncoder(this);
    }

    public void startRecording() {
        startUs = System.nanoTime() / 1000;
        recording = true;
        audioCodec.start();
        audioRecord.startRecording();
        audioThread = new Thread(this::recordAudio, "MediaEncoder audio");
        audioThread.start();
    }

    /**
     * Ends both tracks: the audio thread finishes its track, the video track is finished here.
     */
    public void stopRecording() {
        if (!recording) return;
        recording = false;
        muxer.setEncoder(null);
        synchronized (videoLock) {
            if (videoCodec != null) {
                int index = videoCodec.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    videoCodec.queueInputBuffer(index, 0, 0, presentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
                drain(videoCodec, 0, true);
                videoCodec.stop();
                videoCodec.release();
                videoCodec = null;
            }
        }
        synchronized (muxer) {
            muxer.onTrackReleased(0);
        }
    }

    public void toggleMute() {
        muted = !muted;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * The recording pauses: no audio or video is taken and the clock stops.
     */
    public void onPreviewStopped() {
        if (paused) return;
        pausedAtUs = System.nanoTime() / 1000;
        paused = true;
    }

    /**
     * The recording resumes where it paused.
     */
    public void onCaptureStopped() {
        if (!paused) return;
        pausedTotalUs += System.nanoTime() / 1000 - pausedAtUs;
        paused = false;
    }

    /**
     * Encodes one frame of the recording. The first frame starts the video track with its size
     * and the given bit rate; later frames are scaled to that size.
     */
    public void encodeFrame(Bitmap frame, int bitRate) {
        if (!recording || paused) return;
        synchronized (videoLock) {
            if (!recording) return;
            try {
                if (videoCodec == null) startVideo(frame.getWidth(), frame.getHeight(), bitRate);
            } catch (IOException e) {
                Log.e(TAG, "Video encoder not available", e);
                return;
            }
            long ptsUs = presentationTimeUs();
            // the muxer needs rising times on a track
            if (ptsUs <= lastVideoPtsUs) return;
            int index = videoCodec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                Image image = videoCodec.getInputImage(index);
                Bitmap scaled = frame.getWidth() == videoWidth && frame.getHeight() == videoHeight
                        ? frame : Bitmap.createScaledBitmap(frame, videoWidth, videoHeight, true);
                writeYuv(scaled, image);
                videoCodec.queueInputBuffer(index, 0, videoWidth * videoHeight * 3 / 2, ptsUs, 0);
                lastVideoPtsUs = ptsUs;
            }
            drain(videoCodec, 0, false);
        }
    }

    private void startVideo(int width, int height, int bitRate) throws IOException {
        // H.264 encoders take even sizes only
        videoWidth = width & ~1;
        videoHeight = height & ~1;
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        videoCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        videoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        videoCodec.start();
    }

    /**
     * Converts ARGB pixels to the codec's YUV 4:2:0 image (BT.601, limited range), whatever the
     * plane layout.
     */
    private static void writeYuv(Bitmap bitmap, Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        Image.Plane[] planes = image.getPlanes();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                int luma = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                planes[0].getBuffer().put(y * planes[0].getRowStride() + x * planes[0].getPixelStride(), (byte) luma);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    int cx = x / 2;
                    int cy = y / 2;
                    planes[1].getBuffer().put(cy * planes[1].getRowStride() + cx * planes[1].getPixelStride(), (byte) u);
                    planes[2].getBuffer().put(cy * planes[2].getRowStride() + cx * planes[2].getPixelStride(), (byte) v);
                }
            }
        }
    }

    private void recordAudio() {
        byte[] pcm = new byte[2048];
        while (recording) {
            int read = audioRecord.read(pcm, 0, pcm.length);
            if (read <= 0 || paused) continue;
            if (muted) Arrays.fill(pcm, 0, read, (byte) 0);
            int index = audioCodec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                ByteBuffer input = audioCodec.getInputBuffer(index);
                input.clear();
                input.put(pcm, 0, read);
                audioCodec.queueInputBuffer(index, 0, read, presentationTimeUs(), 0);
            }
            drain(audioCodec, 1, false);
        }
        audioRecord.stop();
        audioRecord.release();
        int index = audioCodec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            audioCodec.queueInputBuffer(index, 0, 0, presentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        drain(audioCodec, 1, true);
        audioCodec.stop();
        audioCodec.release();
        synchronized (muxer) {
            muxer.onTrackReleased(1);
        }
    }

    /**
     * Moves the codec's output into the muxer: its format adds the track (the muxer starts once
     * both tracks are in), samples are written only while the muxer runs. With untilEnd it waits
     * for the end of the stream, about a second at most.
     */
    private void drain(MediaCodec codec, int trackType, boolean untilEnd) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int idleTries = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEnd || ++idleTries > 100) return;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // the audio thread and the render thread share the muxer
                try {
                    synchronized (muxer) {
                        muxer.addTrack(trackType, codec.getOutputFormat());
                        muxer.start();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Track not added", e);
                }
            } else if (index >= 0) {
                ByteBuffer output = codec.getOutputBuffer(index);
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!config && info.size > 0) {
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    try {
                        synchronized (muxer) {
                            if (muxer.getState() == 1) muxer.writeSample(trackType, new EncodedSample(output, info));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Sample not written", e);
                    }
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }
    }

    private long presentationTimeUs() {
        long now = paused ? pausedAtUs : System.nanoTime() / 1000;
        return now - startUs - pausedTotalUs;
    }
}
