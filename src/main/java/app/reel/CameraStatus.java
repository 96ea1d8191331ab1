/*
 * Wraps a single camera data value as a one-element serializable structure. Deserialization
 * collects the element into a local and marks bit 0 when it appears. The mask then goes to the
 * marker constructor, which throws if the element never came. Serialization writes the same
 * element through writeSelf, and the single Serializer instance is reached through
 * Companion.serializer.
 */
package app.reel;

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

public final class CameraStatus {

    public static final Companion Companion = new Companion(null);

    private final CameraData data;

    // Used by the generated serializer; seen1 holds one bit per decoded element.
    public CameraStatus(int seen1, CameraData data, SerializationConstructorMarker serializationConstructorMarker) {
        // Mask 1 is bit 0, the only element. Input with no data key leaves seen1 at 0, and 0 & 1 =
        // 0, so construction fails with a missing-field exception instead of storing null.
        if (1 != (seen1 & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seen1, 1, Serializer.INSTANCE.getDescriptor());
        }
        this.data = data;
    }

    public static final void writeSelf(CameraStatus self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // Always writes element 0 with no optional handling, matching the required flag in the
        // descriptor.
        output.encodeSerializableElement(serialDesc, 0, CameraData.CameraDataSerializer.INSTANCE, self.data);
    }

    public final CameraData getData() {
        return data;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CameraStatus)) {
            return false;
        }
        CameraStatus that = (CameraStatus) other;
        // Equality and hashing both rest on data alone, so two statuses with equal data behave as
        // the same map key.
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
        return "CameraStatus(data=" + data + ")";
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}

        public final KSerializer serializer() {
            return CameraStatus.Serializer.INSTANCE;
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
            PluginGeneratedSerialDescriptor serialDesc = new PluginGeneratedSerialDescriptor("com.jalrerel.hqxlivestream.ReelCommand.serializers.v7.CameraStatus", ser, 1);
            // The false flag marks data as required, and the constructor's mask 1 depends on that.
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
            return new KSerializer[]{CameraData.CameraDataSerializer.INSTANCE};
        }

        @Override
        public CameraStatus deserialize(Decoder decoder) {
            SerialDescriptor desc = this.getDescriptor();
            CompositeDecoder composite = decoder.beginStructure(desc);
            Object data;
            int seen;
            // Sequential mode reads element 0 directly and assumes it is present.
            if (composite.decodeSequentially()) {
                data = composite.decodeSerializableElement(desc, 0, CameraData.CameraDataSerializer.INSTANCE, null);
                seen = 1;
            } else {
                data = null;
                seen = 0;
                boolean reading = true;
                while (reading) {
                    int index = composite.decodeElementIndex(desc);
                    // A result of -1 ends the structure; continue then re-tests the loop flag and
                    // the loop exits.
                    if (index == -1) {
                        reading = false;
                        continue;
                    }

                    // Only index 0 is valid for a one-element descriptor, and any other index is
                    // rejected rather than skipped.
                    if (index != 0) {
                        throw new UnknownFieldException(index);
                    }

                    // A repeated data element is decoded again and replaces the earlier value. Its
                    // bit is already set, so OR-ing it changes nothing.
                    data = composite.decodeSerializableElement(desc, 0, CameraData.CameraDataSerializer.INSTANCE, data);
                    seen |= 1;
                }
            }

            composite.endStructure(desc);
            // data may still be null here if it never appeared, and the constructor's mask check
            // turns that case into an error.
            return new CameraStatus(seen, (CameraData) data, null);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // The untyped override casts and forwards, so a value of another class fails with
            // ClassCastException here.
            serialize(encoder, (CameraStatus) value);
        }

        public void serialize(Encoder encoder, CameraStatus value) {
            SerialDescriptor desc = this.getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            CameraStatus.writeSelf(value, output, desc);
            output.endStructure(desc);
        }
    }
}
