package app.recording;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import java.io.File;
import java.io.IOException;

import app.callback.ConnectionCallback;
import app.media.MediaFileUtils;
import connection.ConnectionViewModel;
import encoder.MediaEncoder;

/**
 * Wraps one MediaMuxer writing an MPEG-4 file with one video track and one audio track. State
 * codes as used here are: 3 after setup or full release, 0 while tracks are being added, 1 once
 * started, and 2 after any track is released.
 */
public class MuxerWrapper
{
    private MediaMuxer muxer;
    private int videoTrack;
    private int audioTrack;
    private int state = 0;
    private RecordingController listener;
    private long timestamp = -1L;
    private boolean stopRequested = false;
    private ConnectionViewModel viewModel;
    private ConnectionCallback callback;
    /**
     * Static, so the value is shared by every instance. It is set by start and cleared only when
     * stop and release succeed.
     */
    private static boolean recording = false;
    private boolean keepFiles = false;
    /**
     * The encoder recording into this muxer, for the renderer to hand its frames to.
     */
    private MediaEncoder encoder;

    public MuxerWrapper(Context context, File[] files, RecordingController listener, boolean keepFiles) {
        setup(context, files, listener, keepFiles);
    }

    /**
     * Sets up the muxer wrapper
     */
    private void setup(Context context, File[] files, RecordingController listener, boolean keepFiles) {
        try {
            // Only files[0] is written to. If construction fails, muxer stays null and addTrack
            // ignores every track.
            muxer = new MediaMuxer(files[0].toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException ioe) {
                Log.d("MyMediaMuxer", ioe.toString());
        }
        // Get the view model for determining when to save or discard the video
        viewModel = ViewModelProviders.of((FragmentActivity) context).get(ConnectionViewModel.class);
        // Setup callback for if the file is saved
        callback = (success) -> { notifyFinished(context, files, success); };
        videoTrack = -1;
        audioTrack = -1;
        this.state = 3;
        this.keepFiles = keepFiles;
        this.listener = listener;
    }

    /**
     * Reports whether the recording finished and saves the video if it did.
     */
    private void notifyFinished(Context context, File[] files, boolean completed) {
        viewModel.setFinished(completed);
        if (completed) {
            // Saving reads files[1], so the array needs at least two entries.
            MediaFileUtils.saveVideo(context, files[0], files[1]);
        }
    }

    /**
     * Adds a media format to the muxer to use in video synchronization.
     * @param trackType The media format track to add. 0 for video and 1 for audio.
     * @param mediaFormat The media format reported by the encoder.
     * @throws Exception When trackType is not 0 or 1.
     */
    public void addTrack(int trackType, MediaFormat mediaFormat) throws Exception {
        // If the muxer is ready or if it's in its clean state
        if (state == 3 || state == 0) {
            if (muxer != null) {
                // Message the muxer for the index of its track
                if (trackType == 0) {
                    videoTrack = muxer.addTrack(mediaFormat);
                    // MediaMuxer takes tracks only before start, hence only states 3 and 0 are
                    // accepted. Adding the same type again replaces the stored index.
                    state = 0;
                }
                else if (trackType == 1) {
                    audioTrack = muxer.addTrack(mediaFormat);
                    state = 0;
                }
                else {
                    throw new Exception("Failed to add track. Unknown type");
                }
            }
        }
    }

    /**
     * Releases the given track and, once both tracks are released, the muxer.
     * @param type The track to release. 0 for video and 1 for audio.
     */
    public void onTrackReleased(int type) {
        // Releases count only after start; in states 0 and 3 they are ignored.
        if (state == 2 || state == 1) {
            // Release the video track
            if (type == 0) {
                videoTrack = -1;
                Log.i("MyMediaMuxer", "Video muxer track released.");
                state = 2;
            }
            // Release the audio track
            else if (type == 1) {
                audioTrack = -1;
                Log.i("MyMediaMuxer", "Audio muxer track released.");
                state = 2;
            }
            // If the audio and video are stopped, release the muxer
            if (videoTrack == -1 && audioTrack == -1) {
                if (muxer != null) {
                    boolean saved = false;
                    try {
                        // Signal to the muxer that it is time to finish saving the video file
                        muxer.stop();
                        saved = true;
                        // Free up resources
                        muxer.release();
                        // Prevent muxer from falsely indicating it's saving a file
                        recording = false;
                    }
                    catch (IllegalStateException ise) {
                        Log.e("MyMediaMuxer", "Muxer failed to stop/release. No frames written?");
                        try {
                            muxer.release();
                        } catch (IllegalStateException releaseError) {
                            Log.e("MyMediaMuxer", "Muxer failed to release.");
                        }
                    }
                    // Clear any memory "relevant" to the muxer
                    muxer = null;
                    // Notify that the video is done
                    if (callback != null) {
                        // Reports true only if the muxer stopped, which makes notifyFinished
                        // save the video.
                        callback.onConnectionResult(saved);
                    }
                    // The mux is now in its clean state
                    state = 3;
                    // No saving right now
                    keepFiles = false;

                    Log.i("MyMediaMuxer", "Muxer released");
                }
                else {
                    Log.i("MyMediaMuxer", "Muxer was nulled, could not release.");
                }
            }
        }
    }

    /**
     * Starts the muxer. Allowed once both video and audio have received a media format.
     */
    public void start() {
        if (state == 0) {
            // Tracks should be equivalent to indices
            if (videoTrack != -1 && audioTrack != -1) {
                muxer.start();
                // The muxer is now ready to write data
                state = 1;
                recording = true;

                Log.i("MyMediaMuxer", "Muxer started");
            }
        }
    }

    /**
     * Writes an encoded sample to the MediaMuxer instance.
     * @param trackType The media format track to write to. 0 for video and 1 for audio.
     * @param sample The encoded sample to write.
     * @throws Exception When trackType is not 0 or 1.
     */
    public void writeSample(int trackType, EncodedSample sample) throws Exception {
        // This method checks no state, so callers must write only between start and release.
        int trackIndex;
        if (trackType == 0) {
            trackIndex = videoTrack;
        }
        else if (trackType == 1) {
            trackIndex = audioTrack;
        }
        else {
            throw new Exception("Failed to add track. Unknown type");
        }
        // Write the sample data using its accompanying buffer metadata
        muxer.writeSampleData(trackIndex, sample.getData(), sample.getInfo());
    }

    public static boolean isRecording() {
        return recording;
    }

    public int getState() {
        return state;
    }

    public boolean isKeepFiles() {
        return keepFiles;
    }

    public void requestStop() {
        stopRequested = true;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public MediaEncoder getEncoder() {
        return encoder;
    }

    public void setEncoder(MediaEncoder encoder) {
        this.encoder = encoder;
    }
}
