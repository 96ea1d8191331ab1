/*
 * Wraps a single VideoData under the key data and maps it to and from a kotlinx.serialization
 * structure in which that element is required. The nested Serializer decodes the element with
 * VideoData's serializer, tracks it in a bitmask and passes the mask to the constructor, which
 * throws when data was not read. Companion.fromJson is the entry point for text: it builds a Json
 * configured by JsonConfigurer and decodes a whole VideoProperties from a string.
 */
package livestream;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializersKt;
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

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

public final class VideoProperties {
    public static final Companion Companion = new Companion(null);
    private final VideoData data;

    /**
     * Bit 1 of seen marks that the data element was decoded; a mask of 0 makes
     * throwMissingFieldException report the missing element against this class's descriptor.
     */
    public VideoProperties(int seen, VideoData videoData, SerializationConstructorMarker serializationConstructorMarker) {
        // the data field is required
        if (1 != (seen & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 1, Serializer.INSTANCE.getDescriptor());
        }
        this.data = videoData;
    }

    /**
     * Nests the VideoData structure as element 0 through VideoData's serializer; it is always
     * written, with no null check or default test, and the caller must begin and end the outer
     * structure.
     */
    public static final void write(VideoProperties self, CompositeEncoder output, SerialDescriptor serialDesc) {
        output.encodeSerializableElement(serialDesc, 0, VideoData.Serializer.INSTANCE, self.data);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VideoProperties)) {
            return false;
        }
        VideoProperties other = (VideoProperties) o;
        if (!Intrinsics.areEqual(this.data, other.data)) {
            return false;
        }
        return true;
    }

    public final VideoData getData() {
        return this.data;
    }

    @Override
    public int hashCode() {
        // Delegates to VideoData.hashCode, so equal data gives equal hashes, in line with equals.
        return this.data.hashCode();
    }

    @Override
    public String toString() {
        return "VideoProperties(data=" + this.data + ')';
    }

    public static final class Serializer implements GeneratedSerializer {
        public static final Serializer INSTANCE = new Serializer();
        private static final PluginGeneratedSerialDescriptor descriptor;

        private Serializer() {
        }

        @Override
        public KSerializer[] childSerializers() {
            return new KSerializer[]{VideoData.Serializer.INSTANCE};
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        /**
         * Same pattern as the other serializers: sequential mode reads element 0 directly and
         * marks it present with 1, otherwise elements are read by index until -1 and the mask
         * records whether data appeared.
         */
        @Override
        public VideoProperties deserialize(Decoder decoder) {
            Object data;
            int i;
            SerialDescriptor desc = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(desc);
            if (input.decodeSequentially()) {
                data = input.decodeSerializableElement(desc, 0, VideoData.Serializer.INSTANCE, (Object) null);
                i = 1;
            } else {
                Object readData = null;
                int mask = 0;
                boolean reading = true;
                while (reading) {
                    int index = input.decodeElementIndex(desc);
                    if (index == -1) {
                        reading = false;
                    } else if (index == 0) {
                        // The data decoded so far is passed as the previous value, so a repeated
                        // data key is decoded again with that value available to VideoData's
                        // serializer.
                        readData = input.decodeSerializableElement(desc, 0, VideoData.Serializer.INSTANCE, readData);
                        mask |= 1;
                    } else {
                        // Only element 0 exists, so any other index raises an exception.
                        throw new UnknownFieldException(index);
                    }
                }
                data = readData;
                i = mask;
            }
            input.endStructure(desc);
            // When data never appeared the mask is 0 and the constructor throws instead of
            // returning an object with no data.
            return new VideoProperties(i, (VideoData) data, (SerializationConstructorMarker) null);
        }

        public void serialize(Encoder encoder, VideoProperties value) {
            SerialDescriptor desc = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            VideoProperties.write(value, output, desc);
            output.endStructure(desc);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (VideoProperties) value);
        }

        static {
            // A single element registered as not optional, at index 0, so input without data fails
            // to decode.
            PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("com.jalrerel.hqxlivestream.livestream.VideoProperties", INSTANCE, 1);
            generatedDescriptor.addElement("data", false);
            descriptor = generatedDescriptor;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Builds a new Json from Json.Default with lenient parsing and ignored unknown keys on
         * each call, then resolves the VideoProperties serializer from the module by type and
         * decodes the string. Input such as a data object carrying rotationAngle plus an unrelated
         * extra top-level key decodes, with the extra key skipped; input lacking data throws a
         * missing-field exception.
         */
        public final VideoProperties fromJson(String jsonString) {
            Json json = JsonKt.Json(Json.Default, JsonConfigurer.INSTANCE);
            return (VideoProperties) json.decodeFromString(SerializersKt.serializer(json.getSerializersModule(), Reflection.typeOf(VideoProperties.class)), jsonString);
        }

        public final KSerializer serializer() {
            return Serializer.INSTANCE;
        }
    }
}
