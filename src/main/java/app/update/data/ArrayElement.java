/*
 * Wraps a single Update so it can be read from and written to a serialized structure with one
 * required element named "update". Decoding runs through ArrayElementSerializer.deserialize. It
 * collects the element, records which elements appeared in a bitmask, and passes both to the
 * seen-mask constructor, which throws if the update element was absent. Encoding runs through
 * write, which opens a structure, lets write$Self$app_debug emit the element, and closes it. The
 * Companion hands out the one shared serializer instance.
 */
package app.update.data;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ArrayElement {
    public static final ArrayElementCompanion Companion = new ArrayElementCompanion((DefaultConstructorMarker)null);
    private final Update update;

    /**
     * Deserialization constructor: seen1 carries one bit per element, and bit 0 marks "update".
     * When bit 0 is clear, for example seen1 = 0 after an empty structure, a missing-field
     * exception is thrown before the field is assigned.
     */
    public ArrayElement(int seen1, Update update, SerializationConstructorMarker constructorMarker) {
        if ((seen1 & 1) == 0) {
            PluginExceptionsKt.throwMissingFieldException(seen1, 1, ArrayElement.ArrayElementSerializer.INSTANCE.getDescriptor());
        }
        this.update = update;
    }

    public final Update getUpdate() {
        return this.update;
    }

    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof ArrayElement)) {
            return false;
        } else {
            ArrayElement other = (ArrayElement)o;
            if (!Intrinsics.areEqual(this.update, other.update)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Calls update.hashCode() directly with no null check, unlike equals, which compares through
     * Intrinsics.areEqual.
     */
    public int hashCode() {
        return this.update.hashCode();
    }

    @NotNull
    public String toString() {
        return "ArrayElement(update=" + this.update + ")";
    }

    /**
     * Emits only element 0 through Update.Serializer. The caller must already have begun the
     * structure and must end it afterward, as write does.
     */
    public static final void write$Self$app_debug(ArrayElement self, CompositeEncoder output, SerialDescriptor serialDesc) {
        output.encodeSerializableElement(serialDesc, 0, Update.Serializer.INSTANCE, self.update);
    }


    public static final class ArrayElementSerializer implements GeneratedSerializer {
        @NotNull
        public static final ArrayElementSerializer INSTANCE;
        @NotNull
        private static final PluginGeneratedSerialDescriptor descriptor;

        @NotNull
        public KSerializer[] childSerializers() {
            return new KSerializer[]{(KSerializer)Update.Serializer.INSTANCE};
        }

        @NotNull
        public ArrayElement deserialize(@NotNull Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = this.getDescriptor();
            CompositeDecoder input = decoder.beginStructure(desc);
            Object update = null;
            int reading = 1;
            int seen = 0;
            // A decoder that reports sequential decoding supplies elements in declaration order.
            // Element 0 is therefore read directly and the mask is set to 1 without the index
            // loop.
            if (input.decodeSequentially()) {
                update = input.decodeSerializableElement(desc, 0, Update.Serializer.INSTANCE, (Object)null);
                seen = 1;
            } else {
                reading = 1;

                while(reading != 0) {
                    // -1 ends the structure. Any index other than 0 is unknown to this one-element
                    // descriptor and aborts decoding with UnknownFieldException.
                    int index = input.decodeElementIndex(desc);
                    if (index != -1) {
                        if (index != 0) {
                            throw new UnknownFieldException(index);
                        }

                        // The value read so far is passed as the old value, so a repeated "update"
                        // key is decoded against the earlier result, and bit 0 simply stays set.
                        update = input.decodeSerializableElement(desc, 0, Update.Serializer.INSTANCE, update);
                        seen |= 1;
                    } else {
                        reading = 0;
                    }
                }
            }

            // The structure is closed before the object is built, so a missing update is reported
            // by the constructor only after the input has been consumed.
            input.endStructure(desc);
            return new ArrayElement(seen, (Update)update, (SerializationConstructorMarker)null);
        }

        public void write(@NotNull Encoder encoder, @NotNull ArrayElement value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor desc = this.getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            ArrayElement.write$Self$app_debug(value, output, desc);
            output.endStructure(desc);
        }

        public void serialize(Encoder encoder, Object value) {
            this.write(encoder, (ArrayElement)value);
        }

        @NotNull
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @NotNull
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        private ArrayElementSerializer() {
        }

        static {
            ArrayElementSerializer serializer = new ArrayElementSerializer();
            INSTANCE = serializer;
            PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("com.jalrerel.hqxlivestream.CSUpdate.Update.data.ArrayElement", serializer, 1);
            // false marks the element as not optional, which matches the constructor's demand that
            // bit 0 of the seen mask be set.
            desc.addElement("update", false);
            descriptor = desc;
        }
    }

    public static final class ArrayElementCompanion {
        private ArrayElementCompanion() {
        }

        @NotNull
        public final KSerializer serializer() {
            return ArrayElement.ArrayElementSerializer.INSTANCE;
        }

        public ArrayElementCompanion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
