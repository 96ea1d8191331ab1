/*
 * Holds seven boolean capability flags and converts them to and from a serialized structure of
 * seven required elements. The Serializer decodes each flag into a local and sets one bit per flag
 * in a mask. It passes the mask to the constructor, which throws unless all seven bits are set,
 * and writeSelf writes the flags back in the same index order. Only tiltSense and digitalSL have
 * getters, while equals, hashCode and toString cover all seven flags.
 */
package app.reel;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;

public final class Features {

    public static final Companion Companion = new Companion(null);

    /**
     * Element indexes follow declaration order, from autorotate at 0 to tiltSense at 6. This
     * matches both the descriptor and the mask bits 1, 2, 4, 8, 16, 32 and 64.
     */
    private boolean autorotate;
    private boolean digitalSL;
    private boolean mechanicalSL;
    private boolean hdr;
    private boolean microphone;
    private boolean tiling;
    private boolean tiltSense;

    // Used by the generated serializer; all seven elements are required (mask 0x7f).
    public Features(int seen1, boolean autorotate, boolean digitalSL, boolean mechanicalSL, boolean hdr, boolean microphone,
                    boolean tiling, boolean tiltSense, SerializationConstructorMarker serializationConstructorMarker) {
        // If hdr (bit value 8) is missing, seen1 is 127 - 8 = 119. Since 119 & 127 = 119 is not
        // 127, a missing-field exception reports the absent flag.
        if (127 != (seen1 & 0x7f)) {
            PluginExceptionsKt.throwMissingFieldException(seen1, 127, Serializer.INSTANCE.getDescriptor());
        }
        this.autorotate = autorotate;
        this.digitalSL = digitalSL;
        this.mechanicalSL = mechanicalSL;
        this.hdr = hdr;
        this.microphone = microphone;
        this.tiling = tiling;
        this.tiltSense = tiltSense;
    }

    /**
     * Every flag is written with no defaulting, so the output always carries all seven.
     */
    public static final void writeSelf(Features self, CompositeEncoder output, SerialDescriptor serialDesc) {
        output.encodeBooleanElement(serialDesc, 0, self.autorotate);
        output.encodeBooleanElement(serialDesc, 1, self.digitalSL);
        output.encodeBooleanElement(serialDesc, 2, self.mechanicalSL);
        output.encodeBooleanElement(serialDesc, 3, self.hdr);
        output.encodeBooleanElement(serialDesc, 4, self.microphone);
        output.encodeBooleanElement(serialDesc, 5, self.tiling);
        output.encodeBooleanElement(serialDesc, 6, self.tiltSense);
    }


    public final boolean getTiltSense() {
        return tiltSense;
    }

    public final boolean getDigitalSL() {
        return digitalSL;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Features)) {
            return false;
        }
        Features that = (Features) other;
        // Compares field by field and returns at the first difference, so all seven flags must
        // match.
        if (autorotate != that.autorotate) {
            return false;
        }
        if (digitalSL != that.digitalSL) {
            return false;
        }
        if (mechanicalSL != that.mechanicalSL) {
            return false;
        }
        if (hdr != that.hdr) {
            return false;
        }
        if (microphone != that.microphone) {
            return false;
        }
        if (tiling != that.tiling) {
            return false;
        }
        return tiltSense == that.tiltSense;
    }

    @Override
    public int hashCode() {
        // Folds the flags as 0 or 1 with multiplier 31 in declaration order. All false gives 0,
        // and all true gives 917087137 (1, 32, 993, 30784, 954305, 29583456, then 917087137),
        // which stays inside int range.
        int result = autorotate ? 1 : 0;
        result = result * 31 + (digitalSL ? 1 : 0);
        result = result * 31 + (mechanicalSL ? 1 : 0);
        result = result * 31 + (hdr ? 1 : 0);
        result = result * 31 + (microphone ? 1 : 0);
        result = result * 31 + (tiling ? 1 : 0);
        return result * 31 + (tiltSense ? 1 : 0);
    }

    @Override
    public String toString() {
        return "Features(autorotate=" + autorotate + ", digitalSL=" + digitalSL + ", mechanicalSL=" + mechanicalSL + ", hdr=" + hdr + ", microphone="
                + microphone + ", tiling=" + tiling + ", tiltSense=" + tiltSense + ")";
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}

        public final KSerializer serializer() {
            return Features.Serializer.INSTANCE;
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
            // The element count 7 must equal the number of addElement calls and the width of the
            // 0x7f mask.
            PluginGeneratedSerialDescriptor serialDesc = new PluginGeneratedSerialDescriptor("com.jalrerel.hqxlivestream.ReelCommand.serializers.v7.Features", ser, 7);
            // The false flag on every element makes each flag required, which is the rule the
            // constructor's 127 mask enforces.
            serialDesc.addElement("autorotate", false);
            serialDesc.addElement("digitalSL", false);
            serialDesc.addElement("mechanicalSL", false);
            serialDesc.addElement("hdr", false);
            serialDesc.addElement("microphone", false);
            serialDesc.addElement("tiling", false);
            serialDesc.addElement("tiltSense", false);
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
            BooleanSerializer bool = BooleanSerializer.INSTANCE;
            // One BooleanSerializer per element, in index order.
            return new KSerializer[]{bool, bool, bool, bool, bool, bool, bool};
        }

        @Override
        public Features deserialize(Decoder decoder) {
            SerialDescriptor desc = this.getDescriptor();
            CompositeDecoder composite = decoder.beginStructure(desc);
            boolean autorotate;
            boolean digitalSL;
            boolean mechanicalSL;
            boolean hdr;
            boolean microphone;
            boolean tiling;
            boolean tiltSense;
            int seen;
            // Sequential mode reads all seven flags in index order and sets the full mask 127 at
            // once.
            if (composite.decodeSequentially()) {
                autorotate = composite.decodeBooleanElement(desc, 0);
                digitalSL = composite.decodeBooleanElement(desc, 1);
                mechanicalSL = composite.decodeBooleanElement(desc, 2);
                hdr = composite.decodeBooleanElement(desc, 3);
                microphone = composite.decodeBooleanElement(desc, 4);
                tiling = composite.decodeBooleanElement(desc, 5);
                tiltSense = composite.decodeBooleanElement(desc, 6);
                seen = 127;
            } else {
                // The locals start as false only so that they are definitely assigned. An unread
                // flag never reaches an instance, because the mask check fails first.
                autorotate = false;
                digitalSL = false;
                mechanicalSL = false;
                hdr = false;
                microphone = false;
                tiling = false;
                tiltSense = false;
                seen = 0;
                boolean reading = true;

                while (reading) {
                    // A result of -1 ends the loop, indexes 0 to 6 map to flags, and any other
                    // index is rejected.
                    int index = composite.decodeElementIndex(desc);
                    switch (index) {
                        case -1:
                            reading = false;
                            break;
                        case 0:
                            // Each case sets its own power-of-two bit, so keys may arrive in any
                            // order. For example, tiltSense then autorotate gives 64, then 65.
                            autorotate = composite.decodeBooleanElement(desc, 0);
                            seen |= 1;
                            break;
                        case 1:
                            digitalSL = composite.decodeBooleanElement(desc, 1);
                            seen |= 2;
                            break;
                        case 2:
                            mechanicalSL = composite.decodeBooleanElement(desc, 2);
                            seen |= 4;
                            break;
                        case 3:
                            hdr = composite.decodeBooleanElement(desc, 3);
                            seen |= 8;
                            break;
                        case 4:
                            microphone = composite.decodeBooleanElement(desc, 4);
                            seen |= 16;
                            break;
                        case 5:
                            tiling = composite.decodeBooleanElement(desc, 5);
                            seen |= 32;
                            break;
                        case 6:
                            // A repeated key overwrites the flag, and OR-ing the same bit again
                            // leaves the mask unchanged.
                            tiltSense = composite.decodeBooleanElement(desc, 6);
                            seen |= 64;
                            break;
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
            }

            composite.endStructure(desc);
            // The mask travels with the values so that the constructor can decide whether the
            // input was complete.
            return new Features(seen, autorotate, digitalSL, mechanicalSL, hdr, microphone, tiling, tiltSense, null);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (Features) value);
        }

        public void serialize(Encoder encoder, Features value) {
            SerialDescriptor desc = this.getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            Features.writeSelf(value, output, desc);
            output.endStructure(desc);
        }
    }
}
