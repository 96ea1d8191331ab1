/*
 * Holds one release record of eight strings and maps it to and from a serialized structure whose
 * keys are snake case, such as release_date and ver_num. LatestReleaseSerializer.deserialize reads
 * each element into a local and records the elements present in a bitmask. It passes the mask to
 * the seen-mask constructor, which throws unless all eight bits are set. write opens a structure
 * and lets write$Self$app_debug emit elements 0 to 7 in declaration order. verNum, filename and
 * filesize have setters, so an instance can change after it is built.
 */
package app.update.data;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LatestRelease {
    public static final LatestReleaseCompanion Companion = new LatestReleaseCompanion((DefaultConstructorMarker)null);
    @NotNull
    private final String id;
    /**
     * releaseDate and published may hold null, yet their keys are still required. They own bits 2
     * and 128 of the seen mask, and an explicit null value fills them.
     */
    @Nullable
    private final String releaseDate;
    /**
     * verNum, filename and filesize are not final. Their setters reject null and replace the value
     * in place, which also changes what equals and hashCode return for this instance.
     */
    @NotNull
    private String verNum;
    @NotNull
    private final String productCode;
    @NotNull
    private String filename;
    @NotNull
    private String filesize;
    @NotNull
    private final String basesite;
    @Nullable
    private final String published;

    /**
     * seen1 has bit n set when element n was read, so 255 (binary 11111111) means all eight were
     * present. For example, input without published gives 127, and because 127 & 255 != 255 the
     * missing-field exception is thrown. Unlike the public constructor, this one runs no null
     * checks.
     */
    public LatestRelease(int seen1, String id, String releaseDate, String verNum, String productCode, String filename, String filesize, String basesite, String published, SerializationConstructorMarker constructorMarker) {
        if ((seen1 & 255) != 255) {
            PluginExceptionsKt.throwMissingFieldException(seen1, 255, LatestRelease.LatestReleaseSerializer.INSTANCE.getDescriptor());
        }

        this.id = id;
        this.releaseDate = releaseDate;
        this.verNum = verNum;
        this.productCode = productCode;
        this.filename = filename;
        this.filesize = filesize;
        this.basesite = basesite;
        this.published = published;
    }

    @NotNull
    public final String getVerNum() {
        return this.verNum;
    }

    public final void setVerNum(@NotNull String verNum) {
        Intrinsics.checkNotNullParameter(verNum, "<set-?>");
        this.verNum = verNum;
    }

    @NotNull
    public final String getFilename() {
        return this.filename;
    }

    public final void setFilename(@NotNull String filename) {
        Intrinsics.checkNotNullParameter(filename, "<set-?>");
        this.filename = filename;
    }

    @NotNull
    public final String getFilesize() {
        return this.filesize;
    }

    public final void setFilesize(@NotNull String filesize) {
        Intrinsics.checkNotNullParameter(filesize, "<set-?>");
        this.filesize = filesize;
    }

    @NotNull
    public final String getBasesite() {
        return this.basesite;
    }

    /**
     * Public constructor: throws on null for the six non-null fields, while releaseDate and
     * published may be null.
     */
    public LatestRelease(@NotNull String id, @Nullable String releaseDate, @NotNull String verNum, @NotNull String productCode, @NotNull String filename, @NotNull String filesize, @NotNull String basesite, @Nullable String published) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(verNum, "verNum");
        Intrinsics.checkNotNullParameter(productCode, "productCode");
        Intrinsics.checkNotNullParameter(filename, "filename");
        Intrinsics.checkNotNullParameter(filesize, "filesize");
        Intrinsics.checkNotNullParameter(basesite, "basesite");
        this.id = id;
        this.releaseDate = releaseDate;
        this.verNum = verNum;
        this.productCode = productCode;
        this.filename = filename;
        this.filesize = filesize;
        this.basesite = basesite;
        this.published = published;
    }

    /**
     * Compares the fields in declaration order and returns false at the first difference.
     * Intrinsics.areEqual treats two nulls as equal, so null dates or published values match each
     * other.
     */
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof LatestRelease)) {
            return false;
        } else {
            LatestRelease release = (LatestRelease)other;
            if (!Intrinsics.areEqual(this.id, release.id)) {
                return false;
            } else if (!Intrinsics.areEqual(this.releaseDate, release.releaseDate)) {
                return false;
            } else if (!Intrinsics.areEqual(this.verNum, release.verNum)) {
                return false;
            } else if (!Intrinsics.areEqual(this.productCode, release.productCode)) {
                return false;
            } else if (!Intrinsics.areEqual(this.filename, release.filename)) {
                return false;
            } else if (!Intrinsics.areEqual(this.filesize, release.filesize)) {
                return false;
            } else if (!Intrinsics.areEqual(this.basesite, release.basesite)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.published, release.published);
            }
        }
    }

    /**
     * Folds the fields in declaration order as result = result * 31 + field hash, starting from
     * the hash of id. A null releaseDate or published adds 0. The result changes after any setter
     * call because three of the folded fields are mutable.
     */
    public int hashCode() {
        int result = this.id.hashCode() * 31;
        String releaseDate = this.releaseDate;
        result = ((((((result + (releaseDate == null ? 0 : releaseDate.hashCode())) * 31 + this.verNum.hashCode()) * 31 + this.productCode.hashCode()) * 31 + this.filename.hashCode()) * 31 + this.filesize.hashCode()) * 31 + this.basesite.hashCode()) * 31;
        String published = this.published;
        return result + (published == null ? 0 : published.hashCode());
    }

    @NotNull
    public String toString() {
        return "LatestRelease(id=" + this.id + ", releaseDate=" + this.releaseDate + ", verNum=" + this.verNum + ", productCode=" + this.productCode + ", filename=" + this.filename + ", filesize=" + this.filesize + ", basesite=" + this.basesite + ", published=" + this.published + ")";
    }

    /**
     * Element indexes 0 to 7 must match the order of the addElement calls in the descriptor. The
     * two nullable fields go through encodeNullableSerializableElement with StringSerializer, and
     * the rest go through encodeStringElement.
     */
    public static final void write$Self$app_debug(LatestRelease self, CompositeEncoder output, SerialDescriptor serialDesc) {
        output.encodeStringElement(serialDesc, 0, self.id);
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        output.encodeNullableSerializableElement(serialDesc, 1, stringSerializer, self.releaseDate);
        output.encodeStringElement(serialDesc, 2, self.verNum);
        output.encodeStringElement(serialDesc, 3, self.productCode);
        output.encodeStringElement(serialDesc, 4, self.filename);
        output.encodeStringElement(serialDesc, 5, self.filesize);
        output.encodeStringElement(serialDesc, 6, self.basesite);
        output.encodeNullableSerializableElement(serialDesc, 7, stringSerializer, self.published);
    }


    public static final class LatestReleaseSerializer implements GeneratedSerializer {
        @NotNull
        public static final LatestReleaseSerializer INSTANCE;
        @NotNull
        private static final PluginGeneratedSerialDescriptor descriptor;

        /**
         * Supplies one serializer per element in descriptor order: indexes 1 and 7 get nullable
         * string serializers, and the other six get the plain string serializer.
         */
        @NotNull
        public KSerializer[] childSerializers() {
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            return new KSerializer[]{(KSerializer)stringSerializer, (KSerializer)BuiltinSerializersKt.getNullable((KSerializer)stringSerializer), (KSerializer)stringSerializer, (KSerializer)stringSerializer,
                                    (KSerializer)stringSerializer, (KSerializer)stringSerializer, (KSerializer)stringSerializer, (KSerializer)BuiltinSerializersKt.getNullable((KSerializer)stringSerializer)};
        }

        @NotNull
        public LatestRelease deserialize(@NotNull Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = this.getDescriptor();
            CompositeDecoder input = decoder.beginStructure(desc);
            // Each local starts as null. An element that is never read leaves its bit clear, and
            // the constructor then throws, so a decode that returns normally has assigned every
            // non-null field from decodeStringElement.
            String id = null;
            Object releaseDate = null;
            Object verNum = null;
            String productCode = null;
            String filename = null;
            String filesize = null;
            String basesite = null;
            Object published = null;
            int reading = 1;
            int seen = 0;
            // In the sequential path all eight elements are read in order, and the mask is set
            // straight to 255.
            if (input.decodeSequentially()) {
                id = input.decodeStringElement(desc, 0);
                releaseDate = input.decodeNullableSerializableElement(desc, 1, StringSerializer.INSTANCE, (Object)null);
                verNum = input.decodeStringElement(desc, 2);
                productCode = input.decodeStringElement(desc, 3);
                filename = input.decodeStringElement(desc, 4);
                filesize = input.decodeStringElement(desc, 5);
                basesite = input.decodeStringElement(desc, 6);
                published = input.decodeNullableSerializableElement(desc, 7, StringSerializer.INSTANCE, (Object)null);
                seen = 255;
            } else {
                reading = 1;

                while(reading != 0) {
                    // Each index from 0 to 7 stores its element and sets bit 1 << index, giving 1,
                    // 2, 4 and so on up to 128. -1 ends the loop, and any other index throws
                    // UnknownFieldException.
                    int index = input.decodeElementIndex(desc);
                    switch(index) {
                        case -1:
                            reading = 0;
                            break;
                        case 0:
                            id = input.decodeStringElement(desc, 0);
                            seen |= 1;
                            break;
                        case 1:
                            // The previously read releaseDate is passed as the old value, so a
                            // repeated key is decoded against the earlier result.
                            releaseDate = input.decodeNullableSerializableElement(desc, 1, StringSerializer.INSTANCE, releaseDate);
                            seen |= 2;
                            break;
                        case 2:
                            verNum = input.decodeStringElement(desc, 2);
                            seen |= 4;
                            break;
                        case 3:
                            productCode = input.decodeStringElement(desc, 3);
                            seen |= 8;
                            break;
                        case 4:
                            filename = input.decodeStringElement(desc, 4);
                            seen |= 16;
                            break;
                        case 5:
                            filesize = input.decodeStringElement(desc, 5);
                            seen |= 32;
                            break;
                        case 6:
                            basesite = input.decodeStringElement(desc, 6);
                            seen |= 64;
                            break;
                        case 7:
                            published = input.decodeNullableSerializableElement(desc, 7, StringSerializer.INSTANCE, published);
                            seen |= 128;
                            break;
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
            }

            // The structure is closed before construction, so the missing-field check in the
            // constructor runs only after the input has been consumed.
            input.endStructure(desc);
            return new LatestRelease(seen, id, (String)releaseDate, (String)verNum, productCode, filename, filesize, basesite, (String)published, (SerializationConstructorMarker)null);
        }

        public void write(@NotNull Encoder encoder, @NotNull LatestRelease value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor desc = this.getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            LatestRelease.write$Self$app_debug(value, output, desc);
            output.endStructure(desc);
        }

        public void serialize(Encoder encoder, Object value) {
            this.write(encoder, (LatestRelease)value);
        }

        @NotNull
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @NotNull
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        private LatestReleaseSerializer() {
        }

        static {
            LatestReleaseSerializer serializer = new LatestRelease.LatestReleaseSerializer();
            INSTANCE = serializer;
            PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("com.jalrerel.hqxlivestream.CSUpdate.Update.data.LatestRelease", (GeneratedSerializer)serializer, 8);
            // Every element is added as not optional, so all eight keys, including release_date
            // and published, must appear. These names are the keys read and written, while the
            // Java fields use camel case.
            desc.addElement("id", false);
            desc.addElement("release_date", false);
            desc.addElement("ver_num", false);
            desc.addElement("product_code", false);
            desc.addElement("filename", false);
            desc.addElement("filesize", false);
            desc.addElement("basesite", false);
            desc.addElement("published", false);
            descriptor = desc;
        }
    }

    public static final class LatestReleaseCompanion {
        private LatestReleaseCompanion() {
        }

        /**
         * Returns the one serializer instance created in LatestReleaseSerializer's static
         * initializer.
         */
        @NotNull
        public final KSerializer serializer() {
            return LatestRelease.LatestReleaseSerializer.INSTANCE;
        }

        public LatestReleaseCompanion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
