/*
 * compareVersions returns 1, -1 or 0 after comparing the dotted parts as integers, so "2.10.0" is
 * newer than "2.9.9" because 10 > 9, though as text it would sort lower. fromJson accepts a bare
 * "version" or data.versions.running.tag, and it fills the parts it lacks with -1.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Firmware version numbers compare part by part as numbers; a missing part counts as 0. */
@RunWith(RobolectricTestRunner.class)
public class SseVersionTest {

    @Test
    public void partsCompareAsNumbersAndAMissingPartIsZero() {
        assertEquals(1, SseVersion.compareVersions("2.10.0", "2.9.9"));
        assertEquals(-1, SseVersion.compareVersions("1.9.9", "2.0.0"));
        assertEquals(0, SseVersion.compareVersions("2.1", "2.1.0"));
    }

    @Test
    public void cs65xReplyGivesItsVersionAsTheFirstPart() throws Exception {
        assertArrayEquals(new Integer[]{3, -1, -1}, SseVersion.fromJson(new JSONObject("{\"version\":\"3\"}")));
        assertArrayEquals(new Integer[]{2, 4, 1},
                SseVersion.fromJson(new JSONObject("{\"data\":{\"versions\":{\"running\":{\"tag\":\"2.4.1\"}}}}")));
    }
}
