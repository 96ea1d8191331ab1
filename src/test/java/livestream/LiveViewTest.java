package livestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.R;

import connection.ConnectionViewModel;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.DeviceHost;
import testsupport.LiveScreen;

/** Job 5: the live view from the app's start against the device stand-in, and the MJPEG reader's rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class LiveViewTest {
    private LiveScreen screen;

    @After
    public void tearDown() {
        MyApplication.ready = false;
        screen.stop();
    }

    @Test
    public void framesReceivedAndHandedOnWithTheRollAngle() throws Exception {
        screen = new LiveScreen(device -> { });
        MyApplication.ready = true; // the settings' debug switch, which shows the frame rate
        TextView fps = screen.activity.findViewById(R.id.frameRateValue_text);
        // Tagged frames of a version-two unit reach the FrameBuffer whole.
        assertTrue(screen.await(() -> screen.host.device.frameCount > 2
                && Arrays.equals(screen.host.device.lastFrame, FrameBuffer.getInstance().getJpegBytes())));
        // The renderer stand-in drew them and reported the rate.
        assertTrue(screen.await(() -> fps.getText().toString().matches("Total FPS: [1-9].*")));
        assertTrue(screen.await(() -> screen.host.device.sseClientCount() > 0));
        // In continuous rotation the roll of the frames' tags turns the view: 0.5 rad is 28 degrees.
        screen.host.device.event("Video.PropertiesChanged", "{\"data\":{\"rotationEnabled\":true,\"rotationSteps\":\"continuous\",\"cameraPitch\":\"forward\"}}");
        ConnectionViewModel state = new ViewModelProvider(screen.activity).get(ConnectionViewModel.class);
        assertTrue(screen.await(() -> Integer.valueOf(28).equals(state.streamRotationAngle.getValue())));
    }

    @Test
    public void plainFramesOfAnOlderUnit() throws Exception {
        screen = new LiveScreen(device -> device.firmware = "1.9.0");
        assertTrue(screen.await(() -> screen.host.device.frameCount > 2
                && Arrays.equals(screen.host.device.lastFrame, FrameBuffer.getInstance().getJpegBytes())));
    }

    @Test
    public void brokenHeaderRetriedUpToTheLimit() throws Exception {
        screen = new LiveScreen(device -> device.brokenHeader = true);
        // The first try and five retries; then the stream stays stopped.
        assertTrue(screen.await(() -> streamRequests() == 6));
        long end = System.currentTimeMillis() + 2000;
        screen.await(() -> System.currentTimeMillis() > end);
        assertEquals(6, streamRequests());
    }

    private long streamRequests() {
        return screen.host.device.requests.stream().filter("GET /stream.cgi"::equals).count();
    }
}
