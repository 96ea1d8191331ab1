/*
 * An immutable triple of pitch, roll and yaw with a hand-written kotlinx.serialization serializer.
 * The descriptor fixes element indexes 0, 1 and 2 for pitch, roll and yaw. deserialize fills them
 * in either sequential or indexed mode and records one bit per field, and the constructor rejects
 * any result missing one of the three. Companion.serializer hands out the single Serializer
 * instance. Only roll has a getter, which the stream reader uses for rotation events.
 */
package livestream;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.DoubleSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;

public final class RawCameraMotion {
    private final double pitch;

    private final double roll;

    private final double yaw;

    public static final class Serializer implements GeneratedSerializer {
        public static final Serializer instance = new Serializer();

        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            // The count 3 must match the addElement calls. Passing false marks each field as
            // required, so input missing any of them fails to decode.
            PluginGeneratedSerialDescriptor pluginGeneratedDescriptor = new PluginGeneratedSerialDescriptor("com.jalrerel.hqxlivestream.livestream.RawCameraMotion", instance, 3);
            pluginGeneratedDescriptor.addElement("pitch", false);
            pluginGeneratedDescriptor.addElement("roll", false);
            pluginGeneratedDescriptor.addElement("yaw", false);
            descriptor = pluginGeneratedDescriptor;
        }

        private Serializer() {
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] childSerializers() {
            DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
            return new KSerializer[] {
                doubleSerializer,
                doubleSerializer,
                doubleSerializer
            };
        }

        @Override
        public RawCameraMotion deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor = getDescriptor();
            CompositeDecoder compositeDecoder = decoder.beginStructure(descriptor);
            double pitch;
            double roll;
            double yaw;
            int seen;
            // In sequential mode the format supplies every element in index order, so each field
            // is read once and seen is set to 7 directly.
            if (compositeDecoder.decodeSequentially()) {
                pitch = compositeDecoder.decodeDoubleElement(descriptor, 0);
                roll = compositeDecoder.decodeDoubleElement(descriptor, 1);
                yaw = compositeDecoder.decodeDoubleElement(descriptor, 2);
                seen = 7;
            } else {
                pitch = 0.0d;
                roll = 0.0d;
                yaw = 0.0d;
                seen = 0;
                // Fields start at 0.0, and each decoded index sets its bit: pitch 1, roll 2, yaw
                // 4. An index of -1 ends the loop, and any index other than 0 to 2 throws
                // UnknownFieldException. A repeated key overwrites the earlier value.
                boolean decoding = true;
                while (decoding) {
                    int index = compositeDecoder.decodeElementIndex(descriptor);
                    if (index == -1) {
                        decoding = false;
                    } else if (index == 0) {
                        pitch = compositeDecoder.decodeDoubleElement(descriptor, 0);
                        seen |= 1;
                    } else if (index == 1) {
                        roll = compositeDecoder.decodeDoubleElement(descriptor, 1);
                        seen |= 2;
                    } else {
                        if (index != 2) {
                            throw new UnknownFieldException(index);
                        }
                        yaw = compositeDecoder.decodeDoubleElement(descriptor, 2);
                        seen |= 4;
                    }
                }
            }
            // The structure is closed before the value is built, so the decoder finishes the
            // object even when the constructor then throws.
            compositeDecoder.endStructure(descriptor);
            return new RawCameraMotion(seen, pitch, roll, yaw, null);
        }

        public void serialize(Encoder encoder, RawCameraMotion value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor = getDescriptor();
            CompositeEncoder compositeEncoder = encoder.beginStructure(descriptor);
            RawCameraMotion.writeSelf(value, compositeEncoder, descriptor);
            compositeEncoder.endStructure(descriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (RawCameraMotion) value);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        private Companion() {
        }

        public final KSerializer serializer() {
            return RawCameraMotion.Serializer.instance;
        }
    }

    /**
     * For example, input with only pitch and roll gives seen 3, and 3 & 7 = 3, which is not 7, so
     * a missing-field exception is raised for yaw. With all three fields present, seen is 7 and
     * construction proceeds.
     */
    public RawCameraMotion(int seen, double pitch, double roll, double yaw, SerializationConstructorMarker serializationConstructorMarker) {
        if (7 != (seen & 7)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 7, RawCameraMotion.Serializer.instance.getDescriptor());
        }
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
    }

    /**
     * Writes all three fields in index order, matching the descriptor and childSerializers.
     */
    public static final void writeSelf(RawCameraMotion value, CompositeEncoder output, SerialDescriptor serialDesc) {
        output.encodeDoubleElement(serialDesc, 0, value.pitch);
        output.encodeDoubleElement(serialDesc, 1, value.roll);
        output.encodeDoubleElement(serialDesc, 2, value.yaw);
    }

    public final double getRoll() {
        return this.roll;
    }

    /**
     * Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0, which keeps equals
     * consistent with Double.hashCode.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RawCameraMotion)) {
            return false;
        }
        RawCameraMotion that = (RawCameraMotion) other;
        return Double.compare(this.pitch, that.pitch) == 0 && Double.compare(this.roll, that.roll) == 0 && Double.compare(this.yaw, that.yaw) == 0;
    }

    @Override
    public int hashCode() {
        // Combines the three hashes with multiplier 31 in field order, the same fields equals
        // compares.
        return (((Double.hashCode(this.pitch) * 31) + Double.hashCode(this.roll)) * 31) + Double.hashCode(this.yaw);
    }

    @Override
    public String toString() {
        return "RawCameraMotion(pitch=" + this.pitch + ", roll=" + this.roll + ", yaw=" + this.yaw + ")";
    }

    /**
     * Created through the marker constructor, so Java callers reach serializer() as
     * RawCameraMotion.Companion.
     */
    public static final Companion Companion = new Companion(null);
}
