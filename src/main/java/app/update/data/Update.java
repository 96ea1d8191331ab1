/*
 * Holds nine string fields read from a serialized record: seven required non-null strings and two
 * nullable revision strings. Converts them to and from that form with kotlinx.serialization.
 * Serializer.deserialize collects the elements into locals and a nine-bit mask; the serial
 * constructor then checks the mask and throws if any element was absent. serialize opens a
 * structure and lets writeSelf emit the fields in descriptor order. Getters expose four fields,
 * and getProductName turns the name string into a ProductModel through ProductModel.parseModel.
 */
package app.update.data;

import java.util.Objects;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import bluetooth.model.ProductModel;

public final class Update {

    /**
     * Callers reach Serializer.INSTANCE through Companion.serializer().
     */
    public static final Companion Companion = new Companion();
    private final String productcode;
    private final String version;
    private final String date;
    private final String update;
    private final String filesize;
    private final String name;
    private final String basesite;
    /**
     * Filled from the serial element "update_revision", not from a key matching the field name;
     * productRevisionFullname likewise comes from "update_revision_fullname". Both may be null.
     */
    private final String productRevision;
    private final String productRevisionFullname;

    // Used by the serializer; all nine fields must have been read.
    public Update(int seen, String productcode, String version, String date, String update, String filesize,
            String name, String basesite, String productRevision, String productRevisionFullname,
            SerializationConstructorMarker marker) {
        // Bit i of seen marks element i as read, and 511 (0x1ff) is all nine bits. Example: a
        // record with every key except update_revision gives 511 - 0x80 = 383, and 383 & 0x1ff =
        // 383 is not 511, so a missing-field error is thrown. Both revision keys are therefore
        // required even though their values may be null.
        if (511 != (seen & 0x1ff)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 511, Serializer.INSTANCE.getDescriptor());
        }
        this.productcode = productcode;
        this.version = version;
        this.date = date;
        this.update = update;
        this.filesize = filesize;
        this.name = name;
        this.basesite = basesite;
        this.productRevision = productRevision;
        this.productRevisionFullname = productRevisionFullname;
    }

    /**
     * Index order here must match the descriptor, or values are written under the wrong keys.
     */
    public static final void writeSelf(Update self, CompositeEncoder output, SerialDescriptor descriptor) {
        output.encodeStringElement(descriptor, 0, self.productcode);
        output.encodeStringElement(descriptor, 1, self.version);
        output.encodeStringElement(descriptor, 2, self.date);
        output.encodeStringElement(descriptor, 3, self.update);
        output.encodeStringElement(descriptor, 4, self.filesize);
        output.encodeStringElement(descriptor, 5, self.name);
        output.encodeStringElement(descriptor, 6, self.basesite);
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        // The two revisions go through the nullable path so a null is encoded as null;
        // encodeStringElement is used only for the seven non-null strings.
        output.encodeNullableSerializableElement(descriptor, 7, stringSerializer, self.productRevision);
        output.encodeNullableSerializableElement(descriptor, 8, stringSerializer, self.productRevisionFullname);
    }

    /**
     * Returns the filesize as the raw decoded string; no numeric conversion is done here.
     */
    public final String getFilesize() {
        return filesize;
    }

    /**
     * Parses name again on every call; the result depends entirely on ProductModel.parseModel.
     */
    public final ProductModel getProductName() {
        return ProductModel.parseModel(name);
    }

    public final String getUpdate() {
        return update;
    }

    public final String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Update)) {
            return false;
        }
        // Compares all nine fields null-safely in declaration order and returns false at the first
        // difference.
        Update other = (Update) o;
        if (!Objects.equals(productcode, other.productcode)) {
            return false;
        }
        if (!Objects.equals(version, other.version)) {
            return false;
        }
        if (!Objects.equals(date, other.date)) {
            return false;
        }
        if (!Objects.equals(update, other.update)) {
            return false;
        }
        if (!Objects.equals(filesize, other.filesize)) {
            return false;
        }
        if (!Objects.equals(name, other.name)) {
            return false;
        }
        if (!Objects.equals(basesite, other.basesite)) {
            return false;
        }
        if (!Objects.equals(productRevision, other.productRevision)) {
            return false;
        }
        if (!Objects.equals(productRevisionFullname, other.productRevisionFullname)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The seven required strings go through the multiply-by-31 chain without null checks,
        // since deserialize fills them only through decodeStringElement. The two revisions are
        // folded in with 0 for null. Example: with both revisions null, the result is the
        // seven-field chain multiplied by 31 twice, that is by 961.
        int result = ((((((productcode.hashCode() * 31 + version.hashCode()) * 31 + date.hashCode()) * 31
                + update.hashCode()) * 31 + filesize.hashCode()) * 31 + name.hashCode()) * 31
                + basesite.hashCode()) * 31;
        result = (result + (productRevision == null ? 0 : productRevision.hashCode())) * 31;
        return result + (productRevisionFullname != null ? productRevisionFullname.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Update(productcode=" + productcode + ", version=" + version + ", date=" + date + ", update=" + update
                + ", filesize=" + filesize + ", name=" + name + ", basesite=" + basesite + ", productRevision="
                + productRevision + ", productRevisionFullname=" + productRevisionFullname + ")";
    }

    /**
     * Stateless singleton; the descriptor is built once in the static block and shared by every
     * call.
     */
    public static final class Serializer implements GeneratedSerializer<Update> {
        public static final Serializer INSTANCE = new Serializer();
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor(
                    "com.jalrerel.hqxlivestream.CSUpdate.Update.data.Update", INSTANCE, 9);
            // The order of these calls sets the indices 0 to 8 used by writeSelf, childSerializers
            // and both decode paths; reordering them alone would swap fields.
            serialDescriptor.addElement("productcode", false);
            serialDescriptor.addElement("version", false);
            serialDescriptor.addElement("date", false);
            serialDescriptor.addElement("update", false);
            serialDescriptor.addElement("filesize", false);
            serialDescriptor.addElement("name", false);
            serialDescriptor.addElement("basesite", false);
            serialDescriptor.addElement("update_revision", false);
            serialDescriptor.addElement("update_revision_fullname", false);
            descriptor = serialDescriptor;
        }

        private Serializer() {}

        @Override
        public KSerializer<?>[] childSerializers() {
            // One entry per element: plain string serializers for the seven required fields and
            // nullable ones for the two revisions, mirroring writeSelf.
            KSerializer<?>[] result = new KSerializer<?>[9];
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            result[0] = stringSerializer;
            result[1] = stringSerializer;
            result[2] = stringSerializer;
            result[3] = stringSerializer;
            result[4] = stringSerializer;
            result[5] = stringSerializer;
            result[6] = stringSerializer;
            result[7] = BuiltinSerializersKt.getNullable(stringSerializer);
            result[8] = BuiltinSerializersKt.getNullable(stringSerializer);
            return result;
        }

        @Override
        public Update deserialize(Decoder decoder) {
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(serialDescriptor);
            String productcode = null;
            String productRevision;
            String productRevisionFullname;
            int seen;
            String basesite;
            String name;
            String update;
            String filesize;
            String date;
            String version;
            // Decoders that promise descriptor order read all nine elements straight through, so
            // seen is set to 511 at once.
            if (input.decodeSequentially()) {
                productcode = input.decodeStringElement(serialDescriptor, 0);
                version = input.decodeStringElement(serialDescriptor, 1);
                date = input.decodeStringElement(serialDescriptor, 2);
                update = input.decodeStringElement(serialDescriptor, 3);
                filesize = input.decodeStringElement(serialDescriptor, 4);
                name = input.decodeStringElement(serialDescriptor, 5);
                basesite = input.decodeStringElement(serialDescriptor, 6);
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                // The nullable path accepts a serialized null for either revision and keeps it as
                // null.
                productRevision = input.decodeNullableSerializableElement(serialDescriptor, 7, stringSerializer, null);
                productRevisionFullname = input.decodeNullableSerializableElement(serialDescriptor, 8, stringSerializer,
                        null);
                seen = 511;
            } else {
                // Locals start as null and seen starts at 0, so an element that never appears
                // leaves its bit clear for the constructor to report.
                productRevisionFullname = null;
                productRevision = null;
                version = null;
                date = null;
                update = null;
                filesize = null;
                name = null;
                basesite = null;
                seen = 0;
                boolean reading = true;
                while (reading) {
                    // Each index stores its value and sets its bit, from 1 for index 0 up to 0x100
                    // for index 8. -1 ends the loop, any other index throws UnknownFieldException,
                    // and a repeated key overwrites the earlier value.
                    int index = input.decodeElementIndex(serialDescriptor);
                    switch (index) {
                        case -1:
                            // no more elements
                            reading = false;
                            break;
                        case 0:
                            productcode = input.decodeStringElement(serialDescriptor, 0);
                            seen |= 1;
                            break;
                        case 1:
                            version = input.decodeStringElement(serialDescriptor, 1);
                            seen |= 2;
                            break;
                        case 2:
                            date = input.decodeStringElement(serialDescriptor, 2);
                            seen |= 4;
                            break;
                        case 3:
                            update = input.decodeStringElement(serialDescriptor, 3);
                            seen |= 8;
                            break;
                        case 4:
                            filesize = input.decodeStringElement(serialDescriptor, 4);
                            seen |= 0x10;
                            break;
                        case 5:
                            name = input.decodeStringElement(serialDescriptor, 5);
                            seen |= 0x20;
                            break;
                        case 6:
                            basesite = input.decodeStringElement(serialDescriptor, 6);
                            seen |= 0x40;
                            break;
                        case 7:
                            productRevision = input.decodeNullableSerializableElement(serialDescriptor, 7,
                                    StringSerializer.INSTANCE, productRevision);
                            seen |= 0x80;
                            break;
                        case 8:
                            productRevisionFullname = input.decodeNullableSerializableElement(serialDescriptor, 8,
                                    StringSerializer.INSTANCE, productRevisionFullname);
                            seen |= 0x100;
                            break;
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
            }
            // The structure is closed before the object is built, so the missing-field check in
            // the constructor runs only after the whole record has been consumed.
            input.endStructure(serialDescriptor);
            return new Update(seen, productcode, version, date, update, filesize, name, basesite, productRevision,
                    productRevisionFullname, null);
        }

        @Override
        public void serialize(Encoder encoder, Update value) {
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(serialDescriptor);
            Update.writeSelf(value, output, serialDescriptor);
            output.endStructure(serialDescriptor);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer<?>[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }

    public static final class Companion {
        private Companion() {}

        /**
         * Returns the shared singleton rather than a new serializer each call.
         */
        public final KSerializer serializer() {
            return Serializer.INSTANCE;
        }
    }
}
