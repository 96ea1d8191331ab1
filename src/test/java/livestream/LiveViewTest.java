package livestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.R;

import bluetooth.model.ReelType;
import camera.CameraViewModel;

import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.ConnectedApp;
import testsupport.DeviceHost;

/** Job 5: the live view from the app's start against the device stand-in, the MJPEG reader's rules, and the property events it handles. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class LiveViewTest {
    @Rule
    public final ConnectedApp app = new ConnectedApp();

    @After
    public void tearDown() {
        MyApplication.ready = false;
    }

    @Test
    public void framesReceivedAndHandedOnWithTheRollAngle() throws Exception {
        app.start().liveSurface();
        MyApplication.ready = true; // the settings' debug switch, which shows the frame rate
        TextView fps = app.activity.findViewById(R.id.frameRateValue_text);
        // Tagged frames of a version-two unit reach the FrameBuffer whole.
        assertTrue(app.awaitFrames(() -> app.host.device.frameCount > 2
                && Arrays.equals(app.host.device.lastFrame, FrameBuffer.getInstance().getJpegBytes())));
        // The renderer stand-in drew them and reported the rate.
        assertTrue(app.awaitFrames(() -> fps.getText().toString().matches("Total FPS: [1-9].*")));
        assertTrue(app.awaitFrames(() -> app.host.device.sseClientCount() > 0));
        // In continuous rotation the roll of the frames' tags turns the view: 0.5 rad is 28 degrees.
        app.host.device.event("Video.PropertiesChanged", "{\"data\":{\"rotationEnabled\":true,\"rotationSteps\":\"continuous\",\"cameraPitch\":\"forward\"}}");
        assertTrue(app.awaitFrames(() -> Integer.valueOf(28).equals(app.state.streamRotationAngle.getValue())));
    }

    @Test
    public void plainFramesOfAnOlderUnit() throws Exception {
        app.start(device -> device.firmware = "1.9.0").liveSurface();
        assertTrue(app.awaitFrames(() -> app.host.device.frameCount > 2
                && Arrays.equals(app.host.device.lastFrame, FrameBuffer.getInstance().getJpegBytes())));
    }

    @Test
    public void brokenHeaderRetriedUpToTheLimit() throws Exception {
        app.start(device -> device.brokenHeader = true).liveSurface();
        // The first try and five retries; then the stream stays stopped.
        assertTrue(app.awaitFrames(() -> streamRequests() == 6));
        long end = System.currentTimeMillis() + 2000;
        app.awaitFrames(() -> System.currentTimeMillis() > end);
        assertEquals(6, streamRequests());
    }

    @Test
    public void reelAndCameraEventsRenewTheCameraState() throws Exception {
        app.start();
        CameraViewModel cameras = MyApplication.updateLiveData.getValue().getCameraViewModel();
        assertTrue(app.host.await(() -> cameras.isConnected() && app.host.device.sseClientCount() > 0));
        // Another reel, turned off: the camera state is dropped.
        app.host.device.event("Reel.PropertiesChanged", "{\"data\":{\"properties\":{\"reelType\":\"NanoReel\",\"enabled\":false}}}");
        assertTrue(app.host.await(() -> app.state.reelType.getValue() == ReelType.NANOREEL && !cameras.isConnected()));
        // A camera's change asks the device for its cameras again.
        app.host.device.event("Camera.PropertiesChanged", "{\"data\":{\"properties\":{\"enabled\":true}}}");
        assertTrue(app.host.await(cameras::isConnected));
    }

    private long streamRequests() {
        return app.host.device.requests.stream().filter("GET /stream.cgi"::equals).count();
    }
}
