/*
 * The metadata object carried in each tagged stream frame: a version string and a LiveStreamData
 * payload, both required. Companion.fromJson builds a lenient Json instance and decodes the text.
 * The serializer reads the two fields in either decoding mode and tracks which were seen in a bit
 * mask, and the constructor throws when one is missing. The stream reader calls fromJson and reads
 * getData to find the camera roll.
 */
package livestream;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializersKt;
import kotlinx.serialization.UnknownFieldException;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

public final class StreamExif {


    private final String version;

    private final LiveStreamData data;

    public final LiveStreamData getData() {
        return this.data;
    }

    public static final class Serializer implements GeneratedSerializer {
        public static final Serializer instance = new Serializer();

        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            // There are two required elements, index 0 for version and index 1 for data. The
            // serial name is what decoding errors report.
            PluginGeneratedSerialDescriptor pluginGeneratedDescriptor = new PluginGeneratedSerialDescriptor("com.jalrerel.hqxlivestream.livestream.StreamExif", instance, 2);
            pluginGeneratedDescriptor.addElement("version", false);
            pluginGeneratedDescriptor.addElement("data", false);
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
            // The order matches the descriptor indexes, and data delegates to the nested
            // LiveStreamData serializer.
            return new KSerializer[] {
                StringSerializer.INSTANCE,
                LiveStreamData.LiveStreamDataSerializer.instance
            };
        }

        @Override
        public StreamExif deserialize(Decoder decoder) {
            Object data;
            int seen;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor = getDescriptor();
            CompositeDecoder compositeDecoder = decoder.beginStructure(descriptor);
            String version = null;
            // In sequential mode both elements arrive in order, so seen becomes 3 without
            // per-field checks.
            if (compositeDecoder.decodeSequentially()) {
                version = compositeDecoder.decodeStringElement(descriptor, 0);
                data = compositeDecoder.decodeSerializableElement(descriptor, 1, LiveStreamData.LiveStreamDataSerializer.instance, null);
                seen = 3;
            } else {
                // In indexed mode, version sets bit 1 and data sets bit 2. An index of -1 ends the
                // loop, and any other index throws UnknownFieldException.
                data = null;
                seen = 0;
                boolean decoding = true;
                while (decoding) {
                    int index = compositeDecoder.decodeElementIndex(descriptor);
                    if (index == -1) {
                        decoding = false;
                    } else if (index == 0) {
                        version = compositeDecoder.decodeStringElement(descriptor, 0);
                        seen |= 1;
                    } else {
                        if (index != 1) {
                            throw new UnknownFieldException(index);
                        }
                        // The current data is passed as the previous value, so a repeated data key
                        // is decoded with the earlier result given to the nested serializer.
                        data = compositeDecoder.decodeSerializableElement(descriptor, 1, LiveStreamData.LiveStreamDataSerializer.instance, data);
                        seen |= 2;
                    }
                }
            }
            compositeDecoder.endStructure(descriptor);
            return new StreamExif(seen, version, (LiveStreamData) data, null);
        }

        public void serialize(Encoder encoder, StreamExif value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor = getDescriptor();
            CompositeEncoder compositeEncoder = encoder.beginStructure(descriptor);
            StreamExif.writeSelf(value, compositeEncoder, descriptor);
            compositeEncoder.endStructure(descriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (StreamExif) value);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final KSerializer serializer() {
            return StreamExif.Serializer.instance;
        }

        public final StreamExif fromJson(String jsonString) {
            Intrinsics.checkNotNullParameter(jsonString, "jsonString");
            // A new Json is configured on each call from Json.Default plus StreamExifJsonConfig.
            // Unknown keys are ignored, but malformed JSON or a missing required field still
            // throws.
            Json json = JsonKt.Json(Json.Default, StreamExifJsonConfig.instance);
            // The serializer is looked up from the module by the reflected StreamExif type instead
            // of being taken from Serializer.instance directly.
            return (StreamExif) json.decodeFromString(SerializersKt.serializer(json.getSerializersModule(), Reflection.typeOf(StreamExif.class)), jsonString);
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    /**
     * For example, JSON with only data gives seen 2, and 2 & 3 = 2, which is not 3, so a
     * missing-field exception is raised for version.
     */
    public StreamExif(int seen, String version, LiveStreamData liveStreamData, SerializationConstructorMarker serializationConstructorMarker) {
        if (3 != (seen & 3)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 3, Serializer.instance.getDescriptor());
        }
        this.version = version;
        this.data = liveStreamData;
    }

    /**
     * Writes version and then data, in index order.
     */
    public static final void writeSelf(StreamExif value, CompositeEncoder output, SerialDescriptor serialDesc) {
        output.encodeStringElement(serialDesc, 0, value.version);
        output.encodeSerializableElement(serialDesc, 1, LiveStreamData.LiveStreamDataSerializer.instance, value.data);
    }

    /**
     * Compares both fields with null-tolerant equality. hashCode below combines the same two
     * fields with multiplier 31.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StreamExif)) {
            return false;
        }
        StreamExif that = (StreamExif) other;
        return Intrinsics.areEqual(this.version, that.version) && Intrinsics.areEqual(this.data, that.data);
    }

    @Override
    public int hashCode() {
        return (this.version.hashCode() * 31) + this.data.hashCode();
    }

    @Override
    public String toString() {
        return "StreamExif(version=" + this.version + ", data=" + this.data + ")";
    }

    public static final Companion Companion = new Companion(null);
}
