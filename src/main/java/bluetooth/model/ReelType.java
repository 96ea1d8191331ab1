/*
 * Lists reel types by label and builds a static map from label to constant once, at class load.
 * Companion.fromLabel looks labels up exactly and case-sensitively, and returns null for an
 * unknown label.
 */
package bluetooth.model;

import kotlin.collections.MapsKt;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

public enum ReelType {
    UNDEFINED("Undefined"),
    UNKNOWN("Unknown"),
    COUNT_PLUS_1("CountPlus1"),
    COUNT_PLUS_2("CountPlus2"),
    MICROREEL("MicroReel"),
    MICRODRAIN("MicroDrain"),
    NANOREEL("NanoReel"),
    RM200_OVERLAY("RM200Overlay"),
    RM200_NO_OVERLAY("RM200NoOverlay"),
    COMPACT("Compact"),
    RM200B_9371("RM200B_9371"),
    XG("XG"),
    MINI("Mini"),
    STANDARD("Standard"),
    STANDARD_D("StandardD"),
    RM200A("RM200A"),
    RM200B("RM200B"),
    M40("M40"),
    C40("C40"),
    MICROREEL_APX("microReel APX");

    private ReelType(String label) {
        this.label = label;
    }

    private final String label;


    public static final Companion Companion = new Companion(null);
    private static final Map lookup;

    static {
        ReelType[] types = values();
        // mapCapacity sizes the map for the 20 constants without rehashing, with a floor of 16.
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(types.length), 16);
        // LinkedHashMap keeps declaration order; a duplicated label would make the later constant
        // overwrite the earlier one.
        Map map = new LinkedHashMap(capacity);
        for (ReelType type : types) {
            map.put(type.label, type);
        }
        lookup = map;
    }

    public static final Map getLookup() {
        return ReelType.lookup;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Exact match only. Example: "microReel APX" gives MICROREEL_APX, while "MicroReel APX"
         * gives null, so callers must handle null.
         */
        public final ReelType fromLabel(String type) {
            Intrinsics.checkNotNullParameter(type, "type");
            return (ReelType)ReelType.getLookup().get(type);
        }
    }
}
