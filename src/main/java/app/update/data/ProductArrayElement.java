/*
 * Holds one group from a product response, an id, a name and an abbv string plus a list of Product
 * entries, and converts it to and from serial form with kotlinx.serialization.
 * Serializer.deserialize reads the four elements, either in order or by index, and records each
 * one in a bitmask. It then hands them to the serial constructor, which throws if any element is
 * missing. Serializer.serialize opens a structure and lets writeSelf emit the elements. Each list
 * item is decoded by ProductSerializer through the list serializer kept in childSerializers.
 */
package app.update.data;

import java.util.List;
import java.util.Objects;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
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
import kotlinx.serialization.internal.StringSerializer;

public final class ProductArrayElement {

    /**
     * Callers reach Serializer.INSTANCE through Companion.serializer().
     */
    public static final Companion Companion = new Companion();
    /**
     * Slots line up with element indices. Only index 3 holds a serializer, because the three
     * string elements are coded with StringSerializer directly in writeSelf and deserialize. The
     * list serializer wraps ProductSerializer, so every product in the list goes through its
     * deserialize.
     */
    private static final KSerializer[] childSerializers = {null, null, null,
            new ArrayListSerializer(ProductSerializer.INSTANCE)};
    private final String id;
    private final String name;
    private final String abbv;
    private final List<Product> products;

    // Used by the serializer; every one of the four fields must have been read.
    public ProductArrayElement(int seen, String id, String name, String abbv, List products,
            SerializationConstructorMarker marker) {
        // Bit i of seen is set when element i was read, so 15 (0b1111) means all four. Example: a
        // value with only id and products gives 1|8 = 9, and 9 & 0xf = 9 is not 15, so a
        // missing-field error is thrown for name and abbv.
        if (15 != (seen & 0xf)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 15, Serializer.INSTANCE.getDescriptor());
        }
        this.id = id;
        this.name = name;
        this.abbv = abbv;
        this.products = products;
    }

    public static final KSerializer[] getChildSerializers() {
        return childSerializers;
    }

    /**
     * Writes the four elements at indices 0 to 3 in descriptor order into a structure the caller
     * has already opened and will close. The strings go through the nullable path, so a null id,
     * name or abbv is encoded as null.
     */
    public static final void writeSelf(ProductArrayElement self, CompositeEncoder output, SerialDescriptor descriptor) {
        KSerializer[] serializers = childSerializers;
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        output.encodeNullableSerializableElement(descriptor, 0, stringSerializer, self.id);
        output.encodeNullableSerializableElement(descriptor, 1, stringSerializer, self.name);
        output.encodeNullableSerializableElement(descriptor, 2, stringSerializer, self.abbv);
        output.encodeSerializableElement(descriptor, 3, serializers[3], self.products);
    }

    public final List<Product> getProducts() {
        return products;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProductArrayElement)) {
            return false;
        }
        // Compares all four fields with Objects.equals, so two nulls count as equal and the lists
        // are compared element by element through List.equals.
        ProductArrayElement other = (ProductArrayElement) o;
        if (!Objects.equals(id, other.id)) {
            return false;
        }
        if (!Objects.equals(name, other.name)) {
            return false;
        }
        if (!Objects.equals(abbv, other.abbv)) {
            return false;
        }
        if (!Objects.equals(products, other.products)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the usual multiply-by-31 chain with 0 for a null string. Example: with id, name and
        // abbv all null, result stays 0 at every step and the hash equals products.hashCode().
        int result = (id == null ? 0 : id.hashCode()) * 31;
        result = (result + (name == null ? 0 : name.hashCode())) * 31;
        return (result + (abbv != null ? abbv.hashCode() : 0)) * 31 + products.hashCode();
    }

    @Override
    public String toString() {
        return "ProductArrayElement(id=" + id + ", name=" + name + ", abbv=" + abbv + ", products=" + products + ")";
    }

    /**
     * Stateless singleton; its descriptor is built once in the static block and shared by every
     * call.
     */
    public static final class Serializer implements GeneratedSerializer<ProductArrayElement> {
        public static final Serializer INSTANCE = new Serializer();
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor(
                    "com.jalrerel.hqxlivestream.CSUpdate.Update.data.ProductArrayElement", INSTANCE, 4);
            // The order of these calls fixes the indices 0 to 3 used by writeSelf and both decode
            // paths; false marks each element as not optional.
            serialDescriptor.addElement("id", false);
            serialDescriptor.addElement("name", false);
            serialDescriptor.addElement("abbv", false);
            serialDescriptor.addElement("products", false);
            descriptor = serialDescriptor;
        }

        private Serializer() {}

        @Override
        public ProductArrayElement deserialize(Decoder decoder) {
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(serialDescriptor);
            KSerializer[] serializers = ProductArrayElement.getChildSerializers();
            String id = null;
            String name;
            String abbv;
            Object products;
            int seen;
            // Decoders that promise descriptor order take this branch and read all four elements
            // at once, so seen is set straight to 15.
            if (input.decodeSequentially()) {
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                id = input.decodeNullableSerializableElement(serialDescriptor, 0, stringSerializer, null);
                name = input.decodeNullableSerializableElement(serialDescriptor, 1, stringSerializer, null);
                abbv = input.decodeNullableSerializableElement(serialDescriptor, 2, stringSerializer, null);
                products = input.decodeSerializableElement(serialDescriptor, 3, serializers[3], null);
                seen = 15;
            } else {
                name = null;
                abbv = null;
                products = null;
                seen = 0;
                boolean reading = true;
                // Otherwise elements arrive by index in any order. Each case stores its value,
                // passing the current one as the previous value, and sets its bit. A repeated
                // index overwrites the earlier value, and any index other than -1 or 0 to 3 throws
                // UnknownFieldException.
                while (reading) {
                    int index = input.decodeElementIndex(serialDescriptor);
                    switch (index) {
                        case -1:
                            // no more elements
                            reading = false;
                            break;
                        case 0:
                            id = input.decodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, id);
                            seen |= 1;
                            break;
                        case 1:
                            name = input.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, name);
                            seen |= 2;
                            break;
                        case 2:
                            abbv = input.decodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, abbv);
                            seen |= 4;
                            break;
                        case 3:
                            products = input.decodeSerializableElement(serialDescriptor, 3, serializers[3], products);
                            seen |= 8;
                            break;
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
            }
            // The structure is closed before the object is built; any absent element is then
            // reported by the serial constructor through the seen mask.
            input.endStructure(serialDescriptor);
            return new ProductArrayElement(seen, id, name, abbv, (List) products, null);
        }

        @Override
        public void serialize(Encoder encoder, ProductArrayElement value) {
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(serialDescriptor);
            ProductArrayElement.writeSelf(value, output, serialDescriptor);
            output.endStructure(serialDescriptor);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            KSerializer[] serializers = ProductArrayElement.getChildSerializers();
            KSerializer<?>[] result = new KSerializer<?>[4];
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            result[0] = BuiltinSerializersKt.getNullable(stringSerializer);
            result[1] = BuiltinSerializersKt.getNullable(stringSerializer);
            result[2] = BuiltinSerializersKt.getNullable(stringSerializer);
            result[3] = serializers[3];
            return result;
        }

        @Override
        public KSerializer<?>[] typeParametersSerializers() {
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
