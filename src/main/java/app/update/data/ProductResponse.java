/*
 * Wraps the top-level product response: one required element named "array" that holds a list of
 * ProductArrayElement groups, with kotlinx.serialization support. Serializer.deserialize reads
 * that element and passes it, with a one-bit mask, to the serial constructor, which throws if it
 * is absent. serialize delegates the element to writeSelf. ProductParser decodes through
 * Companion.serializer() and uses the plain list constructor to build an empty response when
 * parsing fails.
 */
package app.update.data;

import java.util.List;
import java.util.Objects;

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

public final class ProductResponse {

    public static final Companion Companion = new Companion();
    /**
     * The single entry is a list serializer over ProductArrayElement's serializer, so each group
     * inside "array" is decoded by that class.
     */
    private static final KSerializer[] childSerializers = {
            new ArrayListSerializer(ProductArrayElement.Serializer.INSTANCE)};
    private final List<ProductArrayElement> array;

    // Used by the serializer; the "array" field must have been read.
    public ProductResponse(int seen, List array, SerializationConstructorMarker marker) {
        // Only bit 0 matters: seen is 1 when "array" was read. Example: the JSON {} leaves seen at
        // 0, and 0 & 1 = 0, so a missing-field error is thrown for "array"; ProductParser turns
        // that error into an empty response.
        if (1 != (seen & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 1, Serializer.INSTANCE.getDescriptor());
        }
        this.array = array;
    }

    /**
     * Direct constructor with no presence check; ProductParser passes an empty list here when
     * parsing fails.
     */
    public ProductResponse(List array) {
        this.array = array;
    }

    public static final KSerializer[] getChildSerializers() {
        return childSerializers;
    }

    /**
     * Writes the list as element 0; the caller opens and closes the structure around it.
     */
    public static final void writeSelf(ProductResponse self, CompositeEncoder output, SerialDescriptor descriptor) {
        output.encodeSerializableElement(descriptor, 0, childSerializers[0], self.array);
    }

    public final List<ProductArrayElement> getArray() {
        return array;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProductResponse)) {
            return false;
        }
        ProductResponse other = (ProductResponse) o;
        if (!Objects.equals(array, other.array)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only the list, so two responses with equal lists share a hash, consistent with
        // equals.
        return array.hashCode();
    }

    @Override
    public String toString() {
        return "ProductResponse(array=" + array + ")";
    }

    public static final class Serializer implements GeneratedSerializer<ProductResponse> {
        public static final Serializer INSTANCE = new Serializer();
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor(
                    "com.jalrerel.hqxlivestream.CSUpdate.Update.data.ProductResponse", INSTANCE, 1);
            // The single element "array" is index 0 and is not optional.
            serialDescriptor.addElement("array", false);
            descriptor = serialDescriptor;
        }

        private Serializer() {}

        @Override
        public ProductResponse deserialize(Decoder decoder) {
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(serialDescriptor);
            KSerializer[] serializers = ProductResponse.getChildSerializers();
            Object array;
            int seen;
            // Decoders that promise descriptor order read the single element directly and set seen
            // to 1.
            if (input.decodeSequentially()) {
                array = input.decodeSerializableElement(serialDescriptor, 0, serializers[0], null);
                seen = 1;
            } else {
                array = null;
                seen = 0;
                boolean reading = true;
                // Indexed path: loops until -1, and any index other than 0 throws
                // UnknownFieldException. A repeated "array" replaces the earlier list, which is
                // passed in as the previous value.
                while (reading) {
                    int index = input.decodeElementIndex(serialDescriptor);
                    switch (index) {
                        case -1:
                            // no more elements
                            reading = false;
                            break;
                        case 0:
                            array = input.decodeSerializableElement(serialDescriptor, 0, serializers[0], array);
                            seen |= 1;
                            break;
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
            }
            input.endStructure(serialDescriptor);
            return new ProductResponse(seen, (List) array, null);
        }

        @Override
        public void serialize(Encoder encoder, ProductResponse value) {
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(serialDescriptor);
            ProductResponse.writeSelf(value, output, serialDescriptor);
            output.endStructure(serialDescriptor);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            // Wraps the shared list serializer in a new one-entry array.
            return new KSerializer<?>[]{ProductResponse.getChildSerializers()[0]};
        }

        @Override
        public KSerializer<?>[] typeParametersSerializers() {
            // No type parameters, so the interface default applies.
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }

    public static final class Companion {
        private Companion() {}

        public final KSerializer serializer() {
            return Serializer.INSTANCE;
        }
    }
}
