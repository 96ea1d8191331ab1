package app.ui;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firmware versions from which the app uses a device feature, and the helpers that read and
 * compare version numbers ("2.1.0" becomes [2, 1, 0]; -1 marks an unknown part). The thresholds
 * are set here; the first commit does not carry their values.
 */
public enum SseVersion {
    /** Distance from the SSE stream. */
    SSE_VERSION(new Integer[]{1, 5, 0}),
    /** The v4 rotate command (flip_status). */
    ROTATE_COMMAND_VERSION_V4(new Integer[]{1, 4, 0}),
    /** The camera key takes a photo ("photo") instead of "camera". */
    PHOTOTALK_AND_PHOTO_VERSION(new Integer[]{2, 1, 0}),
    /** The lowest monitor version that takes an update from the app. */
    OTA_VERSION(new Integer[]{2, 0, 0}),
    /** A test build that takes an update although it is below OTA_VERSION. */
    OTA_VERSION_TEST(new Integer[]{1, 9, 9});

    private final Integer[] version;

    SseVersion(Integer[] version) {
        this.version = version;
    }

    public Integer[] getVersion() {
        return version;
    }

    /**
     * -1, 0 or 1 as a is below, equal to or above b, part by part from the first; a missing part
     * counts as 0.
     */
    public static int compareVersions(Integer[] a, Integer[] b) {
        int length = Math.max(a.length, b.length);
        for (int i = 0; i < length; i++) {
            int x = i < a.length ? a[i] : 0;
            int y = i < b.length ? b[i] : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Compares two dotted version strings; a part that is not a number throws
     * NumberFormatException.
     */
    public static int compareVersions(String a, String b) {
        return compareVersions(parse(a), parse(b));
    }

    /**
     * "2.1.0" gives [2, 1, 0]. A part that is not a number throws NumberFormatException.
     */
    public static Integer[] parse(String version) {
        String[] parts = version.split("\\.");
        Integer[] numbers = new Integer[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = Integer.parseInt(parts[i].trim());
        }
        return numbers;
    }

    public static Integer[] unknown() {
        return new Integer[]{-1, -1, -1};
    }

    /**
     * Reads a stored device reply: an info reply ({"data":{"versions":{"running":{"tag"}}}})
     * gives its running tag; a CS65x reply gives its integer "version" as the first part, the
     * others unknown.
     */
    public static Integer[] fromJson(JSONObject json) throws JSONException {
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            return parse(data.getJSONObject("versions").getJSONObject("running").getString("tag"));
        }
        Integer[] numbers = unknown();
        numbers[0] = Integer.parseInt(json.getString("version"));
        return numbers;
    }
}
