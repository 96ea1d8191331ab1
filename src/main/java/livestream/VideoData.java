/*
 * Carries six optional camera and rotation settings and maps them to and from a
 * kotlinx.serialization structure. The nested Serializer decodes elements in any order, records
 * each one it meets as a bit in a mask and hands the values plus the mask to the constructor,
 * which sets every field whose bit is clear to null. On output, write skips null fields unless the
 * encoder asks for default values to be written. The descriptor built in Serializer's static block
 * fixes the element order 0 to 5 that the constructor bits, write, childSerializers and
 * deserialize all share. Companion.serializer exposes the shared Serializer.
 */
package livestream;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;

import kotlinx.serialization.builtins.BuiltinSerializersKt;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

public final class VideoData {
    public static final Companion Companion = new Companion(null);
    /**
     * Every property is nullable, and null covers both a key absent from the input and a key given
     * as an explicit null.
     */
    private final String cameraPitch;
    private final Integer cameraRollAngle;
    private final Integer rotationAngle;
    private final Boolean rotationEnabled;
    private final Integer rotationOverrideAngle;
    private final String rotationSteps;

    /**
     * Bits of seen map to elements in descriptor order: 1 cameraPitch, 2 cameraRollAngle, 4
     * rotationAngle, 8 rotationEnabled, 16 rotationOverrideAngle, 32 rotationSteps. For seen 12
     * only rotationAngle and rotationEnabled keep the passed values and the other four become
     * null, whatever was passed for them.
     */
    public VideoData(int seen, String cameraPitch, Integer cameraRollAngle, Integer rotationAngle, Boolean rotationEnabled, Integer rotationOverrideAngle, String rotationSteps, SerializationConstructorMarker serializationConstructorMarker) {
        if ((seen & 0) != 0) {
            PluginExceptionsKt.throwMissingFieldException(seen, 0, Serializer.INSTANCE.getDescriptor());
        }
        if ((seen & 1) == 0) {
            this.cameraPitch = null;
        } else {
            this.cameraPitch = cameraPitch;
        }
        if ((seen & 2) == 0) {
            this.cameraRollAngle = null;
        } else {
            this.cameraRollAngle = cameraRollAngle;
        }
        if ((seen & 4) == 0) {
            this.rotationAngle = null;
        } else {
            this.rotationAngle = rotationAngle;
        }
        if ((seen & 8) == 0) {
            this.rotationEnabled = null;
        } else {
            this.rotationEnabled = rotationEnabled;
        }
        if ((seen & 16) == 0) {
            this.rotationOverrideAngle = null;
        } else {
            this.rotationOverrideAngle = rotationOverrideAngle;
        }
        if ((seen & 32) == 0) {
            this.rotationSteps = null;
        } else {
            this.rotationSteps = rotationSteps;
        }
    }

    /**
     * Emits elements in descriptor order 0 to 5, each with its own serializer; a field is written
     * when it is non-null or when shouldEncodeElementDefault returns true, so with a default Json
     * configuration a VideoData whose only set field is rotationAngle produces just that one key.
     */
    public static final void write(VideoData self, CompositeEncoder output, SerialDescriptor serialDesc) {
        if (output.shouldEncodeElementDefault(serialDesc, 0) || self.cameraPitch != null) {
            output.encodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, self.cameraPitch);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || self.cameraRollAngle != null) {
            output.encodeNullableSerializableElement(serialDesc, 1, IntSerializer.INSTANCE, self.cameraRollAngle);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || self.rotationAngle != null) {
            output.encodeNullableSerializableElement(serialDesc, 2, IntSerializer.INSTANCE, self.rotationAngle);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || self.rotationEnabled != null) {
            output.encodeNullableSerializableElement(serialDesc, 3, BooleanSerializer.INSTANCE, self.rotationEnabled);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 4) || self.rotationOverrideAngle != null) {
            output.encodeNullableSerializableElement(serialDesc, 4, IntSerializer.INSTANCE, self.rotationOverrideAngle);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 5) || self.rotationSteps != null) {
            output.encodeNullableSerializableElement(serialDesc, 5, StringSerializer.INSTANCE, self.rotationSteps);
        }
    }

    /**
     * Compares all six fields with null-aware equality, so two instances with the same fields null
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VideoData)) {
            return false;
        }
        VideoData other = (VideoData) o;
        if (!Intrinsics.areEqual(this.cameraPitch, other.cameraPitch)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.cameraRollAngle, other.cameraRollAngle)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.rotationAngle, other.rotationAngle)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.rotationEnabled, other.rotationEnabled)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.rotationOverrideAngle, other.rotationOverrideAngle)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.rotationSteps, other.rotationSteps)) {
            return false;
        }
        return true;
    }

    /**
     * Accessors return the stored values as they are, including null for absent keys, so callers
     * must handle null.
     */
    public final String getCameraPitch() {
        return this.cameraPitch;
    }

    public final Integer getRotationAngle() {
        return this.rotationAngle;
    }

    public final Boolean getRotationEnabled() {
        return this.rotationEnabled;
    }

    public final Integer getRotationOverrideAngle() {
        return this.rotationOverrideAngle;
    }

    public final String getRotationSteps() {
        return this.rotationSteps;
    }

    /**
     * Folds each field into a running value multiplied by 31, using 0 for null. With only
     * rotationAngle set to 5: 0 after cameraPitch and cameraRollAngle, (0+5)*31 = 155, then 155*31
     * = 4805 for rotationEnabled, 4805*31 = 148955 for rotationOverrideAngle, plus 0 for
     * rotationSteps gives 148955; all fields null gives 0.
     */
    @Override
    public int hashCode() {
        String pitch = this.cameraPitch;
        int i = 0;
        int result = (pitch == null ? 0 : pitch.hashCode()) * 31;
        Integer rollAngle = this.cameraRollAngle;
        result = (result + (rollAngle == null ? 0 : rollAngle.hashCode())) * 31;
        Integer rotation = this.rotationAngle;
        result = (result + (rotation == null ? 0 : rotation.hashCode())) * 31;
        Boolean enabled = this.rotationEnabled;
        result = (result + (enabled == null ? 0 : enabled.hashCode())) * 31;
        Integer overrideAngle = this.rotationOverrideAngle;
        result = (result + (overrideAngle == null ? 0 : overrideAngle.hashCode())) * 31;
        String steps = this.rotationSteps;
        // The last field is added without a further multiply by 31, matching the pattern of the
        // preceding steps.
        if (steps != null) {
            i = steps.hashCode();
        }
        return result + i;
    }

    @Override
    public String toString() {
        return "VideoData(cameraPitch=" + ((Object) this.cameraPitch) + ", cameraRollAngle=" + this.cameraRollAngle + ", rotationAngle=" + this.rotationAngle + ", rotationEnabled=" + this.rotationEnabled + ", rotationOverrideAngle=" + this.rotationOverrideAngle + ", rotationSteps=" + ((Object) this.rotationSteps) + ')';
    }

    public static final class Serializer implements GeneratedSerializer {
        public static final Serializer INSTANCE = new Serializer();
        private static final PluginGeneratedSerialDescriptor descriptor;

        private Serializer() {
        }

        /**
         * One nullable serializer per element, in the same order as the descriptor elements; the
         * integer serializer is shared by elements 1, 2 and 4.
         */
        @Override
        public KSerializer[] childSerializers() {
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            IntSerializer integerSerializer = IntSerializer.INSTANCE;
            return new KSerializer[]{BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(integerSerializer), BuiltinSerializersKt.getNullable(integerSerializer), BuiltinSerializersKt.getNullable(BooleanSerializer.INSTANCE), BuiltinSerializersKt.getNullable(integerSerializer), BuiltinSerializersKt.getNullable(stringSerializer)};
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
         * Decodes a structure into six locals and a bitmask, then builds the object through the
         * mask-aware constructor so absent elements come out as null.
         */
        @Override
        public VideoData deserialize(Decoder decoder) {
            Object cameraPitch = null;
            Object cameraRollAngle;
            Object rotationAngle;
            Object rotationEnabled;
            Object rotationOverrideAngle;
            Object rotationSteps;
            int seen;
            SerialDescriptor desc = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(desc);
            boolean sequential = input.decodeSequentially();
            // In sequential mode every element is read in order, so all six are treated as
            // present.
            if (sequential) {
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                cameraPitch = input.decodeNullableSerializableElement(desc, 0, stringSerializer, (Object) null);
                IntSerializer integerSerializer = IntSerializer.INSTANCE;
                cameraRollAngle = input.decodeNullableSerializableElement(desc, 1, integerSerializer, (Object) null);
                rotationAngle = input.decodeNullableSerializableElement(desc, 2, integerSerializer, (Object) null);
                rotationEnabled = input.decodeNullableSerializableElement(desc, 3, BooleanSerializer.INSTANCE, (Object) null);
                rotationOverrideAngle = input.decodeNullableSerializableElement(desc, 4, integerSerializer, (Object) null);
                rotationSteps = input.decodeNullableSerializableElement(desc, 5, stringSerializer, (Object) null);
                // 63 is 1+2+4+8+16+32, all six element bits set.
                seen = 63;
            } else {
                cameraRollAngle = null;
                rotationAngle = null;
                rotationEnabled = null;
                rotationOverrideAngle = null;
                rotationSteps = null;
                seen = 0;
                boolean reading = true;
                // Reads elements in whatever order the decoder reports them until it returns -1;
                // each branch passes the value decoded so far as the previous value and sets that
                // element's bit, so for input holding only rotationAngle and rotationEnabled the
                // mask ends at 4|8 = 12.
                while (reading) {
                    int index = input.decodeElementIndex(desc);
                    if (index == -1) {
                        reading = false;
                    } else if (index == 0) {
                        cameraPitch = input.decodeNullableSerializableElement(desc, 0, StringSerializer.INSTANCE, cameraPitch);
                        seen |= 1;
                    } else if (index == 1) {
                        cameraRollAngle = input.decodeNullableSerializableElement(desc, 1, IntSerializer.INSTANCE, cameraRollAngle);
                        seen |= 2;
                    } else if (index == 2) {
                        rotationAngle = input.decodeNullableSerializableElement(desc, 2, IntSerializer.INSTANCE, rotationAngle);
                        seen |= 4;
                    } else if (index == 3) {
                        rotationEnabled = input.decodeNullableSerializableElement(desc, 3, BooleanSerializer.INSTANCE, rotationEnabled);
                        seen |= 8;
                    } else if (index == 4) {
                        rotationOverrideAngle = input.decodeNullableSerializableElement(desc, 4, IntSerializer.INSTANCE, rotationOverrideAngle);
                        seen |= 16;
                    } else if (index == 5) {
                        rotationSteps = input.decodeNullableSerializableElement(desc, 5, StringSerializer.INSTANCE, rotationSteps);
                        seen |= 32;
                    } else {
                        // Indices outside 0 to 5 do not match any declared element and stop
                        // decoding with an exception.
                        throw new UnknownFieldException(index);
                    }
                }
            }
            input.endStructure(desc);
            // The locals are Objects because the nullable element decoder returns Object; the
            // casts restore the field types, and null passes through each cast.
            return new VideoData(seen, (String) cameraPitch, (Integer) cameraRollAngle, (Integer) rotationAngle, (Boolean) rotationEnabled, (Integer) rotationOverrideAngle, (String) rotationSteps, (SerializationConstructorMarker) null);
        }

        public void serialize(Encoder encoder, VideoData value) {
            SerialDescriptor desc = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            VideoData.write(value, output, desc);
            output.endStructure(desc);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (VideoData) value);
        }

        static {
            // Six elements in index order 0 to 5, each added with optional set to true, so no key
            // is required and a missing one yields null rather than a missing-field error.
            PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("com.jalrerel.hqxlivestream.livestream.VideoData", INSTANCE, 6);
            generatedDescriptor.addElement("cameraPitch", true);
            generatedDescriptor.addElement("cameraRollAngle", true);
            generatedDescriptor.addElement("rotationAngle", true);
            generatedDescriptor.addElement("rotationEnabled", true);
            generatedDescriptor.addElement("rotationOverrideAngle", true);
            generatedDescriptor.addElement("rotationSteps", true);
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
         * Returns the same Serializer instance each call.
         */
        public final KSerializer serializer() {
            return Serializer.INSTANCE;
        }
    }
}
