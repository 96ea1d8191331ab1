/*
 * Checks that VideoProperties.Companion.fromJson decodes a Video.PropertiesChanged payload through
 * its data object, and that it refuses JSON without one.
 */
package livestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import kotlinx.serialization.SerializationException;

import org.junit.Test;

public class VideoPropertiesTest {

    @Test
    public void decodesVideoPropertiesChangedData() {
        // The firmwareOnly key should be skipped without making decoding fail, and
        // rotationOverrideAngle, which is left out here, should come back as null.
        VideoProperties properties = VideoProperties.Companion.fromJson(
                "{\"data\":{\"rotationEnabled\":true,\"rotationSteps\":\"90\",\"cameraPitch\":\"up\","
                        + "\"rotationAngle\":180,\"firmwareOnly\":1}}");
        VideoData data = properties.getData();
        assertEquals(Boolean.TRUE, data.getRotationEnabled());
        assertEquals("90", data.getRotationSteps());
        assertEquals("up", data.getCameraPitch());
        assertEquals(Integer.valueOf(180), data.getRotationAngle());
        assertNull(data.getRotationOverrideAngle());
    }

    @Test(expected = SerializationException.class)
    public void rejectsInputWithoutData() {
        // The same fields at top level, with no data wrapper around them, should throw
        // SerializationException.
        VideoProperties.Companion.fromJson("{\"rotationEnabled\":true}");
    }
}
