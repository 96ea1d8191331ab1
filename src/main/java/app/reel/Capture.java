/*
 * Describes two optional lists of strings, active and inactive, and reads them from JSON.
 * Companion.fromJson builds a Json configured by JsonConfig and decodes through the Serializer
 * below, which tracks present elements in a bitmask. The constructor keeps a list only when its
 * bit is set and otherwise stores null. The shared $childSerializers array supplies the list
 * serializers for decoding, encoding and childSerializers alike, and hasActive reports whether any
 * active entry exists.
 */
package app.reel;

import java.util.Collection;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializersKt;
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
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

public final class Capture {

    public static final Companion Companion = new Companion(null);

    /**
     * Built once in the static block: index 0 serves active and index 1 serves inactive, both
     * lists of strings.
     */
    private static final KSerializer[] $childSerializers;

    private List active;

    private List inactive;

    static {
        StringSerializer element;
        // The assignment inside the first constructor call captures StringSerializer.INSTANCE, so
        // the second list serializer reuses it.
        $childSerializers = new KSerializer[]{new ArrayListSerializer(element = StringSerializer.INSTANCE), new ArrayListSerializer(element)};
    }

    // Used by the generated serializer; both elements are optional and default to null.
    public Capture(int seen1, List active, List inactive, SerializationConstructorMarker serializationConstructorMarker) {
        // Neither element is required, so the required mask is 0 and no combination of bits fails
        // this check.
        if ((seen1 & 0) != 0) {
            PluginExceptionsKt.throwMissingFieldException(seen1, 0, Serializer.INSTANCE.getDescriptor());
        }
        // An absent element becomes null, not an empty list. For input {"active":["a"]}, seen1 is
        // 1, so active holds [a] and inactive is null.
        if ((seen1 & 1) == 0) {
            this.active = null;
        } else {
            this.active = active;
        }
        if ((seen1 & 2) == 0) {
            this.inactive = null;
        } else {
            this.inactive = inactive;
        }
    }

    public static final KSerializer[] getChildSerializers() {
        return $childSerializers;
    }

    public static final void writeSelf(Capture self, CompositeEncoder output, SerialDescriptor serialDesc) {
        KSerializer[] childSerializers = Capture.$childSerializers;
        // Each list is written when it is non-null or when the encoder asks for defaults.
        // Otherwise a null list is left out, so keys that were absent on input stay absent on
        // output.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || self.active != null) {
            output.encodeNullableSerializableElement(serialDesc, 0, childSerializers[0], self.active);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || self.inactive != null) {
            output.encodeNullableSerializableElement(serialDesc, 1, childSerializers[1], self.inactive);
        }
    }

    /**
     * Returns true only for a non-null, non-empty active list. Both null and [] give false, and
     * inactive is never consulted.
     */
    public final boolean hasActive() {
        Collection active = this.active;
        if (active != null) {
            Intrinsics.checkNotNull(active);
            if (!active.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Capture)) {
            return false;
        }
        Capture that = (Capture) other;
        if (!Intrinsics.areEqual(active, that.active)) {
            return false;
        }
        if (!Intrinsics.areEqual(inactive, that.inactive)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null list contributes 0, so active null with inactive [x] hashes to inactive's hash
        // alone.
        int result = (active == null ? 0 : active.hashCode()) * 31;
        return result + (inactive != null ? inactive.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Capture(active=" + active + ", inactive=" + inactive + ")";
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}

        public final Capture fromJson(String jsonString) {
            // Builds a new Json on each call from the default settings plus JsonConfig, so unknown
            // keys in the input are skipped and lenient syntax is accepted. Malformed input makes
            // decodeFromString throw.
            Json json = JsonKt.Json(Json.Default, JsonConfig.INSTANCE);
            // The serializer is looked up by type through the instance's serializers module
            // instead of being referenced directly.
            return (Capture) json.decodeFromString(SerializersKt.serializer(json.getSerializersModule(), Reflection.typeOf(Capture.class)), jsonString);
        }

        public final KSerializer serializer() {
            return Capture.Serializer.INSTANCE;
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
            PluginGeneratedSerialDescriptor serialDesc = new PluginGeneratedSerialDescriptor("com.jalrerel.hqxlivestream.ReelCommand.serializers.v7.Capture", ser, 2);
            // The true flag marks both elements optional, so the decoder accepts an object with
            // either key or both keys missing.
            serialDesc.addElement("active", true);
            serialDesc.addElement("inactive", true);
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
            KSerializer[] childSerializers = Capture.getChildSerializers();
            // Each entry is wrapped as nullable because each element may hold null. Encoding and
            // decoding use the bare list serializers with the nullable element calls instead.
            return new KSerializer[]{BuiltinSerializersKt.getNullable(childSerializers[0]), BuiltinSerializersKt.getNullable(childSerializers[1])};
        }

        @Override
        public Capture deserialize(Decoder decoder) {
            SerialDescriptor descriptor = this.getDescriptor();
            CompositeDecoder dec = decoder.beginStructure(descriptor);
            KSerializer[] childSerializers = Capture.getChildSerializers();
            Object active = null;
            Object inactive = null;
            int seen;
            // Sequential mode assumes both elements arrive in order and marks both present.
            if (dec.decodeSequentially()) {
                active = dec.decodeNullableSerializableElement(descriptor, 0, childSerializers[0], null);
                inactive = dec.decodeNullableSerializableElement(descriptor, 1, childSerializers[1], null);
                seen = 3;
            } else {
                boolean reading = true;
                seen = 0;

                while (reading) {
                    int index = dec.decodeElementIndex(descriptor);
                    switch (index) {
                        case -1:
                            reading = false;
                            break;
                        case 0:
                            // Passing the current value means a repeated active key is decoded
                            // again, and the later list replaces the earlier one.
                            active = dec.decodeNullableSerializableElement(descriptor, 0, childSerializers[0], active);
                            seen |= 1;
                            break;
                        case 1:
                            inactive = dec.decodeNullableSerializableElement(descriptor, 1, childSerializers[1], inactive);
                            seen |= 2;
                            break;
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
            }

            dec.endStructure(descriptor);
            // A key given an explicit null still sets its bit, so the constructor stores null in
            // that case as well.
            return new Capture(seen, (List) active, (List) inactive, null);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (Capture) value);
        }

        public void serialize(Encoder encoder, Capture value) {
            SerialDescriptor descriptor = this.getDescriptor();
            CompositeEncoder output = encoder.beginStructure(descriptor);
            Capture.writeSelf(value, output, descriptor);
            output.endStructure(descriptor);
        }
    }
}
