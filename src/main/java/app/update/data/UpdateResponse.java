/*
 * Models a decoded update listing that holds one list of elements, with a hand-written
 * kotlinx.serialization serializer. The nested serializer's deserialize reads the single "array"
 * element, either sequentially or through an index loop, and records a presence bitmask. It passes
 * that mask to the constructor, which throws a missing-field exception when bit 0 is clear.
 * serialize delegates to the static write method, which encodes the list through the shared
 * serializers table. findLatest walks the list and keeps the Update whose version compares highest
 * under SseVersion.compareVersions.
 */
package app.update.data;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;

import app.ui.SseVersion;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UpdateResponse {
    /**
     * Raw list; findLatest casts it to List<ArrayElement>, so its entries are expected to be
     * ArrayElement instances produced by serializers[0].
     */
    private final List array;

    public static final Companion Companion = new Companion(null);

    /**
     * Deserialization constructor: i is the presence bitmask built by the serializer, and bit 0
     * stands for "array". Example: input without an "array" key yields mask 0, 0 & 1 == 0, so the
     * missing-field exception is thrown before the field is assigned.
     */
    public UpdateResponse(int i, List list, SerializationConstructorMarker serializationConstructorMarker) {
        if ((i & 1) == 0) {
            PluginExceptionsKt.throwMissingFieldException(i, 1, UpdateResponseSerializer.INSTANCE.getDescriptor());
        }
        this.array = list;
    }

    public static final KSerializer[] getSerializers() {
        return serializers;
    }

    /**
     * Encodes element index 0 with serializers[0]; it must run between beginStructure and
     * endStructure, which serialize arranges.
     */
    public static final void write(UpdateResponse updateResponse, CompositeEncoder output, SerialDescriptor serialDesc) {
        output.encodeSerializableElement(serialDesc, 0, serializers[0], updateResponse.array);
    }

    @Override
    public int hashCode() {
        return this.array.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UpdateResponse)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.array, ((UpdateResponse)other).array)) {
            return false;
        }
        return true;
    }

    /**
     * Index-aligned with the descriptor's elements: slot 0 serializes "array" as an ArrayList of
     * ArrayElement, and both write and deserialize read it from here.
     */
    private static final KSerializer[] serializers = {new ArrayListSerializer(ArrayElement.ArrayElementSerializer.INSTANCE)};


    // Returns the update with the highest version, or null when the list is empty
    public final Update findLatest() {
        // An empty list returns null before the loop, so callers must handle a null result.
        boolean empty = this.array.isEmpty();
        Update latest = null;
        if (empty) {
            return null;
        }
        for (ArrayElement element : (List<ArrayElement>) array) {
            Update update = element.getUpdate();
            // The strict > keeps the earlier element when compareVersions returns 0. Example:
            // versions "1.2", "1.3", "1.3" return the update from the second entry.
            if (latest == null || SseVersion.compareVersions(update.getVersion(), latest.getVersion()) > 0) {
                latest = update;
            }
        }
        return latest;
    }

    @Override
    public String toString() {
        return "UpdateResponse(array=" + this.array + ")";
    }



    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {

        }

        /**
         * Gives access to the serializer singleton for callers that need a KSerializer for this
         * type.
         */
        public final KSerializer serializer() {
            return UpdateResponse.UpdateResponseSerializer.INSTANCE;
        }

    }

    public final static class UpdateResponseSerializer implements GeneratedSerializer {
        public static final UpdateResponseSerializer INSTANCE = new UpdateResponseSerializer();
        /**
         * Built once in the static block with exactly one element, "array", flagged non-optional
         * (false).
         */
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            // The element count 1 passed here must match the single addElement call below.
            PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("com.jalrerel.hqxlivestream.CSUpdate.Update.data.UpdateResponse", INSTANCE, 1);
            generatedDescriptor.addElement("array", false);
            descriptor = generatedDescriptor;
        }

        private UpdateResponseSerializer() {
        }

        @Override
        public UpdateResponse deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDesc = this.getDescriptor();
            CompositeDecoder input = decoder.beginStructure(serialDesc);
            KSerializer[] serializers = UpdateResponse.getSerializers();
            // Starts at 1 because sequential decoding reads every element in order, so "array"
            // counts as present.
            int mask = 1;
            boolean sequential = input.decodeSequentially();
            Object array = null;
            if(sequential) {
                array = input.decodeSerializableElement(serialDesc, 0, serializers[0], null);
            }
            else {
                array = null;
                int seenMask = 0;
                int reading = 1;
                while(reading != 0) {
                    // decodeElementIndex returns -1 when the structure ends; any index other than
                    // 0 is rejected as an unknown field.
                    int index = input.decodeElementIndex(serialDesc);
                    if(index != -1) {
                        if(index != 0) {
                            throw new UnknownFieldException(index);
                        }
                        // Passes the previous value back in, so a repeated "array" key is decoded
                        // with the earlier result as the old value; seenMask then records that it
                        // was seen.
                        array = input.decodeSerializableElement(serialDesc, 0, serializers[0], array);
                        seenMask |= 1;
                        reading = 1;
                    }
                    else {
                        reading = 0;
                    }
                }

                mask = seenMask;
            }

            // Ends the structure after all element reads; the constructor then checks the mask.
            input.endStructure(serialDesc);
            return new UpdateResponse(mask, ((List)array), null);
        }

        public void serialize(Encoder encoder, UpdateResponse value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDesc = this.getDescriptor();
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            UpdateResponse.write(value, output, serialDesc);
            output.endStructure(serialDesc);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        /**
         * Bridge for the untyped KSerializer interface; an argument that is not an UpdateResponse
         * fails the cast with ClassCastException.
         */
        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (UpdateResponse) value);
        }

        /**
         * Exposes the element serializers in descriptor order, taken from the same table that
         * write and deserialize use.
         */
        @Override
        public KSerializer[] childSerializers() {
            return new KSerializer[]{UpdateResponse.getSerializers()[0]};
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }
}
