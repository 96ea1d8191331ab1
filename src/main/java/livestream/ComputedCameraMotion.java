/*
 * Holds a single double, tiltSenseAngle, together with a kotlinx.serialization serializer for it.
 * The nested serializer is a singleton created in a static block that also builds its one-element
 * descriptor. deserialize reads the field into a local and passes it, with a presence bit mask, to
 * the marker constructor, which throws if the field was absent. serialize goes the other way
 * through writeSelf, and Companion.serializer hands out the same singleton.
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
import kotlinx.serialization.internal.DoubleSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;

public final class ComputedCameraMotion {
    public static final class ComputedCameraMotionSerializer implements GeneratedSerializer {
        /**
         * Describes one required element, tiltSenseAngle, at index 0; writeSelf and deserialize
         * must use that same index.
         */
        private static final PluginGeneratedSerialDescriptor descriptor;

        public static final livestream.ComputedCameraMotion.ComputedCameraMotionSerializer instance;

        @Override
        public KSerializer[] childSerializers() {
            // One serializer per element in descriptor order; index 0 is a double.
            return (KSerializer[])(new KSerializer[]{(KSerializer)DoubleSerializer.INSTANCE});
        }

        @Override
        public livestream.ComputedCameraMotion deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor = this.getDescriptor();
            CompositeDecoder cdec = decoder.beginStructure(descriptor);
            int reading = 1;
            double tiltSenseAngle;
            int seen = 0;
            // A decoder in sequential mode supplies elements in descriptor order without indices,
            // so the only element is read directly and marked present.
            if (cdec.decodeSequentially()) {
                tiltSenseAngle = cdec.decodeDoubleElement(descriptor, 0);
                seen = 1;
            } else {
                tiltSenseAngle = 0.0;
                // Otherwise elements arrive by index until decodeElementIndex returns -1. Any
                // index other than 0 throws UnknownFieldException, and a repeated key overwrites
                // the earlier value.
                while (reading != 0) {
                    int index = cdec.decodeElementIndex(descriptor);
                    if (index != -1) {
                        switch (index) {
                            default:
                                throw new UnknownFieldException(index);
                            case 0:
                                tiltSenseAngle = cdec.decodeDoubleElement(descriptor, 0);
                                seen |= 1;
                        }
                    } else {
                        reading = 0;
                    }
                }
            }
            cdec.endStructure(descriptor);
            // If no element arrived, seen is still 0, so the constructor throws a missing-field
            // exception instead of keeping the 0.0 placeholder.
            ComputedCameraMotion motion = new ComputedCameraMotion(seen, tiltSenseAngle, (SerializationConstructorMarker)null);
            return motion;
        }

        public void serialize(Encoder encoder, livestream.ComputedCameraMotion value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor = this.getDescriptor();
            CompositeEncoder output = encoder.beginStructure(descriptor);
            livestream.ComputedCameraMotion.writeSelf(value, output, descriptor);
            output.endStructure(descriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Bridge for the untyped interface method; a value of another type fails with
            // ClassCastException.
            this.serialize(encoder, (ComputedCameraMotion)value);
        }

        private ComputedCameraMotionSerializer() {
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return ComputedCameraMotion.ComputedCameraMotionSerializer.descriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        static {
            // instance is assigned before the descriptor is built because the descriptor is given
            // the serializer itself; false marks the element as not optional.
            ComputedCameraMotion.ComputedCameraMotionSerializer serializer = new ComputedCameraMotion.ComputedCameraMotionSerializer();
            instance = serializer;
            PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("com.jalrerel.hqxlivestream.livestream.ComputedCameraMotion", (GeneratedSerializer)serializer, 1);
            desc.addElement("tiltSenseAngle", false);
            descriptor = desc;
        }
    }
    public static final class Companion {
        public final KSerializer serializer() {
            return (KSerializer)livestream.ComputedCameraMotion.ComputedCameraMotionSerializer.instance;
        }

        private Companion() {
        }

        public Companion(final DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    public static final Companion Companion;
    private final double tiltSenseAngle;
    /**
     * Writes the field as element 0 into a structure the caller has already opened; serialize
     * opens and closes it around this call.
     */
    public static final void writeSelf(ComputedCameraMotion self, CompositeEncoder output, SerialDescriptor serialDesc) {
        output.encodeDoubleElement(serialDesc, 0, self.tiltSenseAngle);
    }

    @Override
    public String toString() {
        return "ComputedCameraMotion(tiltSenseAngle=" + this.tiltSenseAngle + ")";
    }

    @Override
    public int hashCode() {
        return Double.hashCode(this.tiltSenseAngle);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ComputedCameraMotion) {
                ComputedCameraMotion other = (ComputedCameraMotion)obj;
                // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This
                // agrees with Double.hashCode, so equal objects hash equally.
                if (Double.compare(this.tiltSenseAngle, other.tiltSenseAngle) == 0) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    // seen is the bit mask of the fields present in the decoded input
    public ComputedCameraMotion(int seen, double tiltSenseAngle, SerializationConstructorMarker serializationConstructorMarker) {
        // Bit 0 stands for tiltSenseAngle. With seen = 1, 1 & 1 = 1 and construction proceeds.
        // With seen = 0 the check fails, and the exception reports the missing field through the
        // descriptor.
        if (1 != (seen & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 1, ComputedCameraMotion.ComputedCameraMotionSerializer.instance.getDescriptor());
        }
        this.tiltSenseAngle = tiltSenseAngle;
    }

    static {
        Companion = new Companion((DefaultConstructorMarker) null);
    }
}
