package app.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import connection.ConnectionViewModel;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The muxer starts only once both tracks are in, and finishes the file only after both are released. */
@RunWith(RobolectricTestRunner.class)
public class MuxerWrapperTest {

    @Test
    public void startsWithBothTracksAndStopsAfterBothReleased() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // no copy to the device's gallery: Robolectric's MediaStore streams need java.io opened on JDK 17
        activity.getSharedPreferences("HQXLivestream", 0).edit().putBoolean("AutoPhotos", false).commit();
        File dir = activity.getExternalFilesDir(null);
        MuxerWrapper muxer = new MuxerWrapper(activity, new File[] {new File(dir, "VID.mp4"), new File(dir, "copy.mp4")}, null, true);
        ConnectionViewModel state = new ViewModelProvider(activity).get(ConnectionViewModel.class);

        muxer.addTrack(0, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48));
        muxer.start();
        assertEquals(0, muxer.getState());
        muxer.addTrack(1, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1));
        muxer.start();
        assertEquals(1, muxer.getState());
        assertTrue(MuxerWrapper.isRecording());

        muxer.onTrackReleased(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, muxer.getState());
        assertNull(state.finished.getValue());
        muxer.onTrackReleased(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, muxer.getState());
        assertEquals(true, state.finished.getValue());
    }
}
