/*
 * Exposes battery readings from a serialized power payload through the BatteryInfo methods. The
 * structure has one required element, data, decoded by the nested Serializer with a presence mask
 * that the constructor checks. The four BatteryInfo overrides read data's batteries: getRawCharge
 * and getLabel use the secondary entry, and resolveCharge and getChargeLevel use the primary one.
 * Each returns null when its entry, or the level it needs, is absent.
 */
package app.reel;

import battery.BatteryInfo;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;

public final class Power implements BatteryInfo {

    public static final Companion Companion = new Companion(null);

    private PowerData data;

    // Used by the generated serializer; seen1 holds one bit per decoded element.
    public Power(int seen1, PowerData data, SerializationConstructorMarker serializationConstructorMarker) {
        // Mask 1 covers the single element. Input without data gives seen1 0, and the constructor
        // throws instead of storing null.
        if (1 != (seen1 & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seen1, 1, Serializer.INSTANCE.getDescriptor());
        }
        this.data = data;
    }

    public static final void writeSelf(Power self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // The element serializer comes from PowerData.Companion.serializer() both here and in
        // decoding, so both directions use the same one.
        output.encodeSerializableElement(serialDesc, 0, PowerData.Companion.serializer(), self.data);
    }

    @Override
    public Long getRawCharge() {
        // Charge comes from the secondary battery: a level of 57 returns 57L, and a missing
        // battery or missing level yields null rather than zero.
        BatteryState state = data.getBatteries().getSecondary();
        if (state != null) {
            Integer level = state.getLevel();
            if (level != null) {
                return (long) level.intValue();
            }
        }
        return null;
    }

    @Override
    public String getChargeLevel() {
        BatteryState state = data.getBatteries().getPrimary();
        // Returns the primary battery's state string, or null when there is no primary entry.
        return state != null ? state.getState() : null;
    }

    @Override
    public String getLabel() {
        BatteryState state = data.getBatteries().getSecondary();
        // Same lookup as getChargeLevel, but on the secondary battery.
        return state != null ? state.getState() : null;
    }

    @Override
    public Long resolveCharge() {
        // Mirrors getRawCharge for the primary battery. The Integer level is widened to Long, so
        // no value is lost.
        BatteryState state = data.getBatteries().getPrimary();
        if (state != null) {
            Integer level = state.getLevel();
            if (level != null) {
                return (long) level.intValue();
            }
        }
        return null;
    }

    public final PowerData getData() {
        return data;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Power)) {
            return false;
        }
        Power that = (Power) other;
        // Equality, hashing and the string form all depend only on data.
        if (!Intrinsics.areEqual(data, that.data)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        return "Power(data=" + data + ")";
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}

        public final KSerializer serializer() {
            return Power.Serializer.INSTANCE;
        }
    }

    public static final class Serializer implements GeneratedSerializer {

        public static final Serializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;


        private Serializer() {
            super();
        }

        static {
            Serializer ser = new Serializer();
            INSTANCE = ser;
            PluginGeneratedSerialDescriptor serialDesc = new PluginGeneratedSerialDescriptor("com.jalrerel.hqxlivestream.ReelCommand.serializers.v7.Power", ser, 1);
            // The false flag marks data as required, matching the mask 1 check.
            serialDesc.addElement("data", false);
            descriptor = serialDesc;
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override
        public KSerializer[] childSerializers() {
            return new KSerializer[]{PowerData.Companion.serializer()};
        }

        @Override
        public Power deserialize(Decoder decoder) {
            SerialDescriptor desc = this.getDescriptor();
            CompositeDecoder composite = decoder.beginStructure(desc);
            Object data;
            int seen;
            if (composite.decodeSequentially()) {
                data = composite.decodeSerializableElement(desc, 0, PowerData.Companion.serializer(), null);
                seen = 1;
            } else {
                data = null;
                seen = 0;
                boolean reading = true;
                while (reading) {
                    // A result of -1 ends the structure, and any index other than 0 is unknown and
                    // rejected.
                    int index = composite.decodeElementIndex(desc);
                    if (index == -1) {
                        reading = false;
                        continue;
                    }

                    if (index != 0) {
                        throw new UnknownFieldException(index);
                    }

                    // A repeated data element replaces the earlier one, and its bit is already
                    // set.
                    data = composite.decodeSerializableElement(desc, 0, PowerData.Companion.serializer(), data);
                    seen |= 1;
                }
            }

            composite.endStructure(desc);
            // A null data reaching the constructor is rejected through the mask rather than by a
            // null check.
            return new Power(seen, (PowerData) data, null);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (Power) value);
        }

        public void serialize(Encoder encoder, Power value) {
            SerialDescriptor desc = this.getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            Power.writeSelf(value, output, desc);
            output.endStructure(desc);
        }
    }
}
