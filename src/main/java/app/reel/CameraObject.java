/*
 * Holds a camera description together with its feature flags, and converts that pair to and from a
 * kotlinx.serialization structure. The nested Serializer reads the two elements and records which
 * ones arrived in a bitmask. It hands both values and the mask to the marker constructor, which
 * rejects the object if either element is absent. Writing goes the other way through writeSelf,
 * and Companion.serializer exposes the single Serializer instance so callers never build one.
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

public final class CameraObject {

    public static final Companion Companion = new Companion(null);

    private final Camera camera;
    private final Features features;

    // Used by the generated serializer; seen1 holds one bit per decoded element.
    public CameraObject(int seen1, Camera camera, Features features, SerializationConstructorMarker serializationConstructorMarker) {
        // Both elements are required, and mask 3 covers bit 0 (camera) and bit 1 (features). If
        // only camera was read, seen1 is 1 and 1 & 3 = 1, so the missing-field exception reports
        // the absent element from the descriptor.
        if (3 != (seen1 & 3)) {
            PluginExceptionsKt.throwMissingFieldException(seen1, 3, Serializer.INSTANCE.getDescriptor());
        }
        this.camera = camera;
        this.features = features;
    }

    /**
     * Writes both elements every time, in descriptor order, using the same element serializers
     * that deserialize uses. An index changed here but not in the descriptor breaks round trips.
     */
    public static final void writeSelf(CameraObject self, CompositeEncoder output, SerialDescriptor serialDesc) {
        output.encodeSerializableElement(serialDesc, 0, Camera.CameraSerializer.INSTANCE, self.camera);
        output.encodeSerializableElement(serialDesc, 1, Features.Serializer.INSTANCE, self.features);
    }

    public final Features getFeatures() {
        return features;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CameraObject)) {
            return false;
        }
        CameraObject that = (CameraObject) other;
        // Intrinsics.areEqual accepts nulls, so equality defers to each part's own equals.
        if (!Intrinsics.areEqual(camera, that.camera)) {
            return false;
        }
        if (!Intrinsics.areEqual(features, that.features)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the two part hashes with multiplier 31, and overflow simply wraps. This matches
        // equals, which compares the same two fields.
        return camera.hashCode() * 31 + features.hashCode();
    }

    @Override
    public String toString() {
        return "CameraObject(camera=" + camera + ", features=" + features + ")";
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}

        public final KSerializer serializer() {
            return CameraObject.Serializer.INSTANCE;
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
            // The element count 2 must match the addElement calls below. The false flag marks each
            // element as required, which is the rule the constructor's mask checks.
            PluginGeneratedSerialDescriptor serialDesc = new PluginGeneratedSerialDescriptor("com.jalrerel.hqxlivestream.ReelCommand.serializers.v7.CameraObject", ser, 2);
            serialDesc.addElement("camera", false);
            serialDesc.addElement("features", false);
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
            // The order must mirror the element indexes: index 0 is camera and index 1 is
            // features.
            return new KSerializer[]{Camera.CameraSerializer.INSTANCE, Features.Serializer.INSTANCE};
        }

        @Override
        public CameraObject deserialize(Decoder decoder) {
            SerialDescriptor desc = this.getDescriptor();
            CompositeDecoder composite = decoder.beginStructure(desc);
            Object camera;
            Object features;
            int seen;
            // A sequential decoder supplies every element in index order, so both are read
            // directly and the mask is set to all-present.
            if (composite.decodeSequentially()) {
                camera = composite.decodeSerializableElement(desc, 0, Camera.CameraSerializer.INSTANCE, null);
                features = composite.decodeSerializableElement(desc, 1, Features.Serializer.INSTANCE, null);
                seen = 3;
            } else {
                camera = null;
                features = null;
                seen = 0;
                boolean reading = true;
                while (reading) {
                    // Returns -1 when the structure is exhausted; any index above 1 is an element
                    // the descriptor does not know.
                    int index = composite.decodeElementIndex(desc);
                    switch (index) {
                        case -1:
                            reading = false;
                            break;
                        case 0:
                            // Passing the earlier value lets a repeated element be decoded again.
                            // The later read replaces the value, and the bit stays set.
                            camera = composite.decodeSerializableElement(desc, 0, Camera.CameraSerializer.INSTANCE, camera);
                            seen |= 1;
                            break;
                        case 1:
                            features = composite.decodeSerializableElement(desc, 1, Features.Serializer.INSTANCE, features);
                            seen |= 2;
                            break;
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
            }

            // endStructure must run before the object is built, so the decoder finishes this
            // structure first.
            composite.endStructure(desc);
            // If a slot was never filled it is still null here, and the constructor's mask check
            // is what turns that into an error.
            return new CameraObject(seen, (Camera) camera, (Features) features, null);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (CameraObject) value);
        }

        public void serialize(Encoder encoder, CameraObject value) {
            SerialDescriptor desc = this.getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            CameraObject.writeSelf(value, output, desc);
            output.endStructure(desc);
        }
    }
}
