/*
 * Holds one battery reading parsed from JSON: five cell readings, charge fields, a type string and
 * vSense, all exposed through the BatteryInfo interface. BelvoLinSerializer builds a ten-element
 * descriptor once in its static block. Its deserialize method fills local values by element index,
 * records which elements it read in a bit mask, and passes that mask to the synthetic constructor,
 * which nulls every field whose bit is clear. serialize goes the other way through the static
 * write method, which emits only non-null fields unless the encoder asks for defaults.
 * resolveCharge chooses a charge value from the type string, and equals, hashCode and toString
 * cover all ten fields.
 */
package belvolin;

import battery.BatteryInfo;

import java.util.Arrays;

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
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.json.JsonNames;

import kotlin.text.StringsKt;

//v5 specifics
public final class BelvoLin implements BatteryInfo {
    /**
     * Holder for the serializer lookup. serializer() always hands back the single
     * BelvoLinSerializer instance, so every caller shares one descriptor.
     */
    public static final class BelvoLinCompanion {
        public final KSerializer serializer() {
            return BelvoLin.BelvoLinSerializer.INSTANCE;
        }

        private BelvoLinCompanion() {
        }

        /**
         * Public entry point that takes a marker argument; the marker is ignored and may be null,
         * and the Companion field below is created through it.
         */
        public BelvoLinCompanion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Created eagerly with a null marker, whose only job is to select the public constructor.
     */
    public static final BelvoLinCompanion Companion = new BelvoLinCompanion((DefaultConstructorMarker)null);
    /**
     * Each field is boxed and nullable. Null means the key was absent from the input or carried
     * JSON null, and both the constructor and write key off that.
     */
    private Integer cell1;
    private Integer cell2;
    private Integer cell3;
    private Integer cell4;
    private Integer cell5;
    private Long charge;
    private String chargeLevel;
    private Integer chargePercent;
    /**
     * resolveCharge matches this string by substring, so any type that contains a marker word
     * counts as that kind.
     */
    private String type;
    private Long vSense;

    // Ridgid packs report vSense, Lucid packs their charge percent, any other type 0.
    @Override
    public Long resolveCharge() {
        // contains is called with ignoreCase false, so matching is case-sensitive and a type that
        // differs only in case falls through to 0. The first test wins when type holds both
        // markers. Example: a type matching only the second test with chargePercent 85 returns
        // 85L; with chargePercent null it returns null; a null type returns 0L. The first branch
        // returns vSense as stored, so it can also return null.
        return type != null && StringsKt.contains(type, "Ridgid", false) ? vSense : (type != null && StringsKt.contains(type, "Lucid", false) ? (chargePercent == null ? null : Long.valueOf(chargePercent.longValue())) : Long.valueOf(0L));
    }

    /**
     * Synthetic constructor used by deserialize. Bit i of seen1 marks element i, in descriptor
     * order, as read. Example: seen1 = 513 (bits 0 and 9) keeps cell1 and vSense from the
     * arguments and sets the other eight fields to null, whatever was passed for them.
     */
    public BelvoLin(int seen1, Integer cell1, Integer cell2, Integer cell3, Integer cell4, Integer cell5, Long charge, String chargeLevel, Integer chargePercent, String type, Long vSense, SerializationConstructorMarker serializationConstructorMarker) {
        // The required-field mask is 0 because every element is added as optional, so this test is
        // never true and no missing-field error is raised.
        if ((seen1 & 0) != 0) {
            PluginExceptionsKt.throwMissingFieldException(seen1, 0, BelvoLin.BelvoLinSerializer.INSTANCE.getDescriptor());
        }

        // An unread element is forced to null even if the caller passed a value, so the mask, not
        // the argument, decides what is kept.
        if ((seen1 & 1) == 0) {
            this.cell1 = null;
        } else {
            this.cell1 = cell1;
        }

        if ((seen1 & 2) == 0) {
            this.cell2 = null;
        } else {
            this.cell2 = cell2;
        }

        if ((seen1 & 4) == 0) {
            this.cell3 = null;
        } else {
            this.cell3 = cell3;
        }

        if ((seen1 & 8) == 0) {
            this.cell4 = null;
        } else {
            this.cell4 = cell4;
        }

        if ((seen1 & 16) == 0) {
            this.cell5 = null;
        } else {
            this.cell5 = cell5;
        }

        if ((seen1 & 32) == 0) {
            this.charge = null;
        } else {
            this.charge = charge;
        }

        if ((seen1 & 64) == 0) {
            this.chargeLevel = null;
        } else {
            this.chargeLevel = chargeLevel;
        }

        if ((seen1 & 128) == 0) {
            this.chargePercent = null;
        } else {
            this.chargePercent = chargePercent;
        }

        if ((seen1 & 256) == 0) {
            this.type = null;
        } else {
            this.type = type;
        }

        // Bit 512 is the highest one used; a read that found all ten elements gives seen1 = 1023.
        if ((seen1 & 512) == 0) {
            this.vSense = null;
        } else {
            this.vSense = vSense;
        }

    }

    /**
     * Writes fields in descriptor index order 0 to 9. A null field is skipped unless the encoder
     * asks to encode defaults for that index, so with default Json settings null keys are left out
     * of the output rather than written as null. The caller must have opened the structure first,
     * which serialize does.
     */
    public static final void write(BelvoLin value, CompositeEncoder output, SerialDescriptor serialDesc) {
        if (output.shouldEncodeElementDefault(serialDesc, 0) || value.cell1 != null) {
            // Each index passed here must match the addElement order in the static block; a
            // mismatch would write a value under another element's key.
            output.encodeNullableSerializableElement(serialDesc, 0, IntSerializer.INSTANCE, value.cell1);
        }

        if (output.shouldEncodeElementDefault(serialDesc, 1) || value.cell2 != null) {
            output.encodeNullableSerializableElement(serialDesc, 1, IntSerializer.INSTANCE, value.cell2);
        }

        if (output.shouldEncodeElementDefault(serialDesc, 2) || value.cell3 != null) {
            output.encodeNullableSerializableElement(serialDesc, 2, IntSerializer.INSTANCE, value.cell3);
        }

        if (output.shouldEncodeElementDefault(serialDesc, 3) || value.cell4 != null) {
            output.encodeNullableSerializableElement(serialDesc, 3, IntSerializer.INSTANCE, value.cell4);
        }

        if (output.shouldEncodeElementDefault(serialDesc, 4) || value.cell5 != null) {
            output.encodeNullableSerializableElement(serialDesc, 4, IntSerializer.INSTANCE, value.cell5);
        }

        if (output.shouldEncodeElementDefault(serialDesc, 5) || value.charge != null) {
            output.encodeNullableSerializableElement(serialDesc, 5, LongSerializer.INSTANCE, value.charge);
        }

        if (output.shouldEncodeElementDefault(serialDesc, 6) || value.chargeLevel != null) {
            output.encodeNullableSerializableElement(serialDesc, 6, StringSerializer.INSTANCE, value.chargeLevel);
        }

        if (output.shouldEncodeElementDefault(serialDesc, 7) || value.chargePercent != null) {
            output.encodeNullableSerializableElement(serialDesc, 7, IntSerializer.INSTANCE, value.chargePercent);
        }

        if (output.shouldEncodeElementDefault(serialDesc, 8) || value.type != null) {
            output.encodeNullableSerializableElement(serialDesc, 8, StringSerializer.INSTANCE, value.type);
        }

        if (output.shouldEncodeElementDefault(serialDesc, 9) || value.vSense != null) {
            output.encodeNullableSerializableElement(serialDesc, 9, LongSerializer.INSTANCE, value.vSense);
        }

    }

    /**
     * No descriptor element carries a label, so callers always get null here.
     */
    @Override
    public String getLabel() {
        return null;
    }

    /**
     * Returns the decoded chargeLevel unchanged, which is null when the key was absent or null in
     * the input.
     */
    @Override
    public String getChargeLevel() {
        return chargeLevel;
    }

    /**
     * Returns null whatever the stored fields hold; the charge reported for this type comes from
     * resolveCharge.
     */
    @Override
    public Long getRawCharge() {
        return null;
    }

    /**
     * Not part of BatteryInfo; exposes the raw type string that resolveCharge matches against.
     */
    public final String getType() {
        return type;
    }

    /**
     * Compares all ten fields in declaration order with null-safe equality and returns at the
     * first difference. Two instances whose fields are all null are equal, and boxed numbers
     * compare by value, not identity.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            // instanceof is false for null, so equals(null) returns false.
            if (other instanceof BelvoLin) {
                BelvoLin that = (BelvoLin)other;
                if (!Intrinsics.areEqual(this.cell1, that.cell1)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.cell2, that.cell2)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.cell3, that.cell3)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.cell4, that.cell4)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.cell5, that.cell5)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.charge, that.charge)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.chargeLevel, that.chargeLevel)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.chargePercent, that.chargePercent)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.type, that.type)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.vSense, that.vSense)) {
                    return false;
                }

                return true;
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // A null field hashes as 0, which agrees with equals treating two nulls as equal.
        Integer intField = this.cell1;
        int cell1Hash = intField == null ? 0 : intField.hashCode();
        intField = this.cell2;
        int cell2Hash = intField == null ? 0 : intField.hashCode();
        intField = this.cell3;
        int cell3Hash = intField == null ? 0 : intField.hashCode();
        intField = this.cell4;
        int cell4Hash = intField == null ? 0 : intField.hashCode();
        intField = this.cell5;
        int cell5Hash = intField == null ? 0 : intField.hashCode();
        Long chargeField = this.charge;
        int chargeHash = chargeField == null ? 0 : chargeField.hashCode();
        String textField = this.chargeLevel;
        int chargeLevelHash = textField == null ? 0 : textField.hashCode();
        intField = this.chargePercent;
        int chargePercentHash = intField == null ? 0 : intField.hashCode();
        textField = this.type;
        int typeHash = textField == null ? 0 : textField.hashCode();
        Long vSenseField = this.vSense;
        int vSenseHash = vSenseField == null ? 0 : vSenseField.hashCode();
        // Folds the hashes with multiplier 31 in the same field order that equals uses, so equal
        // objects hash alike. Example: cell1 = 1 with every other field null gives 1 * 31^9 in int
        // arithmetic, which wraps on overflow.
        return ((((((((cell1Hash * 31 + cell2Hash) * 31 + cell3Hash) * 31 + cell4Hash) * 31 + cell5Hash) * 31 + chargeHash) * 31 + chargeLevelHash) * 31 + chargePercentHash) * 31 + typeHash) * 31 + vSenseHash;
    }

    @Override
    public String toString() {
        // Copies each field to a local and then concatenates; null fields print as the text null.
        Integer cell1 = this.cell1;
        Integer cell2 = this.cell2;
        Integer cell3 = this.cell3;
        Integer cell4 = this.cell4;
        Integer cell5 = this.cell5;
        Long charge = this.charge;
        String chargeLevel = this.chargeLevel;
        Integer chargePercent = this.chargePercent;
        String type = this.type;
        Long vSense = this.vSense;
        return "BelvoLin(cell1=" + cell1 + ", cell2=" + cell2 + ", cell3=" + cell3 + ", cell4=" + cell4 + ", cell5=" + cell5 + ", charge=" + charge + ", chargeLevel=" + chargeLevel + ", chargePercent=" + chargePercent + ", type=" + type + ", vSense=" + vSense + ")";
    }

    /**
     * Serializer for the JSON form of BelvoLin. Reads accept either camelCase or snake_case keys;
     * writes produce camelCase.
     */
    public static final class BelvoLinSerializer implements GeneratedSerializer<BelvoLin> {
        /**
         * Assigned once in the static block below; getDescriptor returns this same object for
         * every read and write.
         */
        private static final PluginGeneratedSerialDescriptor descriptor;
        /**
         * Declared before the static block, so INSTANCE is already set when the block passes it to
         * the descriptor constructor.
         */
        public static final BelvoLinSerializer INSTANCE = new BelvoLinSerializer();

        @Override
        public KSerializer[] childSerializers() {
            // One serializer per element in descriptor index order. Wrapping each with getNullable
            // lets every element read or write JSON null.
            return new KSerializer[]{BuiltinSerializersKt.getNullable((KSerializer)IntSerializer.INSTANCE), BuiltinSerializersKt.getNullable((KSerializer)IntSerializer.INSTANCE), BuiltinSerializersKt.getNullable((KSerializer)IntSerializer.INSTANCE), BuiltinSerializersKt.getNullable((KSerializer)IntSerializer.INSTANCE), BuiltinSerializersKt.getNullable((KSerializer)IntSerializer.INSTANCE), BuiltinSerializersKt.getNullable((KSerializer)LongSerializer.INSTANCE), BuiltinSerializersKt.getNullable((KSerializer)StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable((KSerializer)IntSerializer.INSTANCE), BuiltinSerializersKt.getNullable((KSerializer)StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable((KSerializer)LongSerializer.INSTANCE)};
        }

        /**
         * Two read paths. When the decoder reports sequential mode, all ten elements are read in
         * index order and the mask becomes 1023. Otherwise keys are read in any order until the
         * decoder signals the end, and only the keys present set bits.
         */
        @Override
        public BelvoLin deserialize(Decoder decoder) {
            SerialDescriptor desc = this.getDescriptor();
            CompositeDecoder input = decoder.beginStructure(desc);
            Object cell1;
            Object cell2;
            Object cell3;
            Object cell4;
            Object cell5;
            Object charge;
            Object chargeLevel;
            Object chargePercent;
            Object type;
            Object vSense;
            int seen;
            if (input.decodeSequentially()) {
                cell1 = input.decodeNullableSerializableElement(desc, 0, IntSerializer.INSTANCE, (Object)null);
                cell2 = input.decodeNullableSerializableElement(desc, 1, IntSerializer.INSTANCE, (Object)null);
                cell3 = input.decodeNullableSerializableElement(desc, 2, IntSerializer.INSTANCE, (Object)null);
                cell4 = input.decodeNullableSerializableElement(desc, 3, IntSerializer.INSTANCE, (Object)null);
                cell5 = input.decodeNullableSerializableElement(desc, 4, IntSerializer.INSTANCE, (Object)null);
                charge = input.decodeNullableSerializableElement(desc, 5, LongSerializer.INSTANCE, (Object)null);
                chargeLevel = input.decodeNullableSerializableElement(desc, 6, StringSerializer.INSTANCE, (Object)null);
                chargePercent = input.decodeNullableSerializableElement(desc, 7, IntSerializer.INSTANCE, (Object)null);
                type = input.decodeNullableSerializableElement(desc, 8, StringSerializer.INSTANCE, (Object)null);
                vSense = input.decodeNullableSerializableElement(desc, 9, LongSerializer.INSTANCE, (Object)null);
                // 1023 sets bits 0 to 9, marking all ten elements as read.
                seen = 1023;
            } else {
                cell1 = null;
                cell2 = null;
                cell3 = null;
                cell4 = null;
                cell5 = null;
                charge = null;
                chargeLevel = null;
                chargePercent = null;
                type = null;
                vSense = null;
                seen = 0;

                // Loop flag, cleared when decodeElementIndex reports the end of the structure.
                int decoding = 1;
                while (decoding != 0) {
                    // The decoder maps each key, whether camelCase or an alternative name, to its
                    // element index; -1 means no elements remain.
                    int index = input.decodeElementIndex(desc);
                    switch(index) {
                        case -1:
                            decoding = 0;
                            break;
                        case 0:
                            // The previous value is passed as the old value. A repeated key
                            // decodes again and replaces it, and setting the bit a second time
                            // changes nothing.
                            cell1 = input.decodeNullableSerializableElement(desc, 0, IntSerializer.INSTANCE, cell1);
                            seen |= 1;
                            break;
                        case 1:
                            cell2 = input.decodeNullableSerializableElement(desc, 1, IntSerializer.INSTANCE, cell2);
                            seen |= 2;
                            break;
                        case 2:
                            cell3 = input.decodeNullableSerializableElement(desc, 2, IntSerializer.INSTANCE, cell3);
                            seen |= 4;
                            break;
                        case 3:
                            cell4 = input.decodeNullableSerializableElement(desc, 3, IntSerializer.INSTANCE, cell4);
                            seen |= 8;
                            break;
                        case 4:
                            cell5 = input.decodeNullableSerializableElement(desc, 4, IntSerializer.INSTANCE, cell5);
                            seen |= 16;
                            break;
                        case 5:
                            charge = input.decodeNullableSerializableElement(desc, 5, LongSerializer.INSTANCE, charge);
                            seen |= 32;
                            break;
                        case 6:
                            chargeLevel = input.decodeNullableSerializableElement(desc, 6, StringSerializer.INSTANCE, chargeLevel);
                            seen |= 64;
                            break;
                        case 7:
                            chargePercent = input.decodeNullableSerializableElement(desc, 7, IntSerializer.INSTANCE, chargePercent);
                            seen |= 128;
                            break;
                        case 8:
                            type = input.decodeNullableSerializableElement(desc, 8, StringSerializer.INSTANCE, type);
                            seen |= 256;
                            break;
                        case 9:
                            vSense = input.decodeNullableSerializableElement(desc, 9, LongSerializer.INSTANCE, vSense);
                            seen |= 512;
                            break;
                        default:
                            // Any index not handled above throws UnknownFieldException carrying
                            // that index, which ends decoding.
                            throw new UnknownFieldException(index);
                    }
                }
            }

            // The structure is closed before the object is built, so a decoder error at the end
            // surfaces before a BelvoLin exists.
            input.endStructure(desc);
            // Each slot was filled by its matching serializer or left null, so these casts line up
            // with the element types. seen tells the constructor which slots hold decoded values.
            return new BelvoLin(seen, (Integer)cell1, (Integer)cell2, (Integer)cell3, (Integer)cell4, (Integer)cell5, (Long)charge, (String)chargeLevel, (Integer)chargePercent, (String)type, (Long)vSense, (SerializationConstructorMarker)null);
        }

        /**
         * Opens the structure, delegates the field writes to BelvoLin.write, and then closes it.
         * endStructure must come after write so the encoder can finish the object.
         */
        @Override
        public void serialize(Encoder encoder, BelvoLin value) {
            SerialDescriptor serialDesc = this.getDescriptor();
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            BelvoLin.write(value, output, serialDesc);
            output.endStructure(serialDesc);
        }

        private BelvoLinSerializer() {
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return (SerialDescriptor)descriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            // BelvoLin has no type parameters, so the library's default result is used.
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        static {
            // The element count 10 must equal the number of addElement calls below. Each element
            // is added with true, marking it optional, so an absent key is allowed.
            PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("com.jalrerel.hqxlivestream.ReelCommand.serializers.v5.BelvoLin", (GeneratedSerializer)INSTANCE, 10);
            desc.addElement("cell1", true);
            // pushAnnotation attaches to the most recently added element, so each JsonNames must
            // follow its own addElement call.
            final String[] cell1Names = new String[]{"cell_1_v_sense"};
            // A hand-built JsonNames instance that supplies the alternative key for cell1. equals
            // compares the names arrays, so two such instances are equal whenever their names
            // match.
            JsonNames annotation = (JsonNames)(new JsonNames() {
                @Override
                public final Class annotationType() {
                    return JsonNames.class;
                }

                @Override
                public final boolean equals(Object other) {
                    if (!(other instanceof JsonNames)) {
                        return false;
                    } else {
                        JsonNames that = (JsonNames)other;
                        return !Arrays.equals(this.names(), that.names()) ? false : true;
                    }
                }

                @Override
                public final int hashCode() {
                    // Combines the names array hash with a fixed constant; because equals looks
                    // only at names, two instances with equal names also hash alike.
                    return Arrays.hashCode(cell1Names) ^ 0x17afccb8;
                }

                @Override
                public final String[] names() {
                    return cell1Names;
                }

                @Override
                public final String toString() {
                    return "@kotlinx.serialization.json.JsonNames(names=" + Arrays.toString(cell1Names) + ")";
                }
            });
            // Attaches the alternative name to cell1, the element just added.
            desc.pushAnnotation(annotation);
            desc.addElement("cell2", true);
            // Same pattern as cell1: a snake_case alternative key for cell2, pushed right after
            // its element.
            final String[] cell2Names = new String[]{"cell_2_v_sense"};
            annotation = (JsonNames)(new JsonNames() {
                @Override
                public final Class annotationType() {
                    return JsonNames.class;
                }

                @Override
                public final boolean equals(Object other) {
                    if (!(other instanceof JsonNames)) {
                        return false;
                    } else {
                        JsonNames that = (JsonNames)other;
                        return !Arrays.equals(this.names(), that.names()) ? false : true;
                    }
                }

                @Override
                public final int hashCode() {
                    return Arrays.hashCode(cell2Names) ^ 0x17afccb8;
                }

                @Override
                public final String[] names() {
                    return cell2Names;
                }

                @Override
                public final String toString() {
                    return "@kotlinx.serialization.json.JsonNames(names=" + Arrays.toString(cell2Names) + ")";
                }
            });
            desc.pushAnnotation(annotation);
            desc.addElement("cell3", true);
            final String[] cell3Names = new String[]{"cell_3_v_sense"};
            annotation = (JsonNames)(new JsonNames() {
                @Override
                public final Class annotationType() {
                    return JsonNames.class;
                }

                @Override
                public final boolean equals(Object other) {
                    if (!(other instanceof JsonNames)) {
                        return false;
                    } else {
                        JsonNames that = (JsonNames)other;
                        return !Arrays.equals(this.names(), that.names()) ? false : true;
                    }
                }

                @Override
                public final int hashCode() {
                    return Arrays.hashCode(cell3Names) ^ 0x17afccb8;
                }

                @Override
                public final String[] names() {
                    return cell3Names;
                }

                @Override
                public final String toString() {
                    return "@kotlinx.serialization.json.JsonNames(names=" + Arrays.toString(cell3Names) + ")";
                }
            });
            desc.pushAnnotation(annotation);
            desc.addElement("cell4", true);
            final String[] cell4Names = new String[]{"cell_4_v_sense"};
            annotation = (JsonNames)(new JsonNames() {
                @Override
                public final Class annotationType() {
                    return JsonNames.class;
                }

                @Override
                public final boolean equals(Object other) {
                    if (!(other instanceof JsonNames)) {
                        return false;
                    } else {
                        JsonNames that = (JsonNames)other;
                        return !Arrays.equals(this.names(), that.names()) ? false : true;
                    }
                }

                @Override
                public final int hashCode() {
                    return Arrays.hashCode(cell4Names) ^ 0x17afccb8;
                }

                @Override
                public final String[] names() {
                    return cell4Names;
                }

                @Override
                public final String toString() {
                    return "@kotlinx.serialization.json.JsonNames(names=" + Arrays.toString(cell4Names) + ")";
                }
            });
            desc.pushAnnotation(annotation);
            desc.addElement("cell5", true);
            final String[] cell5Names = new String[]{"cell_5_v_sense"};
            annotation = (JsonNames)(new JsonNames() {
                @Override
                public final Class annotationType() {
                    return JsonNames.class;
                }

                @Override
                public final boolean equals(Object other) {
                    if (!(other instanceof JsonNames)) {
                        return false;
                    } else {
                        JsonNames that = (JsonNames)other;
                        return !Arrays.equals(this.names(), that.names()) ? false : true;
                    }
                }

                @Override
                public final int hashCode() {
                    return Arrays.hashCode(cell5Names) ^ 0x17afccb8;
                }

                @Override
                public final String[] names() {
                    return cell5Names;
                }

                @Override
                public final String toString() {
                    return "@kotlinx.serialization.json.JsonNames(names=" + Arrays.toString(cell5Names) + ")";
                }
            });
            desc.pushAnnotation(annotation);
            desc.addElement("charge", true);
            // The alternative name equals the element name, so charge in effect accepts a single
            // key.
            final String[] chargeNames = new String[]{"charge"};
            annotation = (JsonNames)(new JsonNames() {
                @Override
                public final Class annotationType() {
                    return JsonNames.class;
                }

                @Override
                public final boolean equals(Object other) {
                    if (!(other instanceof JsonNames)) {
                        return false;
                    } else {
                        JsonNames that = (JsonNames)other;
                        return !Arrays.equals(this.names(), that.names()) ? false : true;
                    }
                }

                @Override
                public final int hashCode() {
                    return Arrays.hashCode(chargeNames) ^ 0x17afccb8;
                }

                @Override
                public final String[] names() {
                    return chargeNames;
                }

                @Override
                public final String toString() {
                    return "@kotlinx.serialization.json.JsonNames(names=" + Arrays.toString(chargeNames) + ")";
                }
            });
            desc.pushAnnotation(annotation);
            desc.addElement("chargeLevel", true);
            // chargeLevel is also read from charge_level; output still uses chargeLevel.
            final String[] chargeLevelNames = new String[]{"charge_level"};
            annotation = (JsonNames)(new JsonNames() {
                @Override
                public final Class annotationType() {
                    return JsonNames.class;
                }

                @Override
                public final boolean equals(Object other) {
                    if (!(other instanceof JsonNames)) {
                        return false;
                    } else {
                        JsonNames that = (JsonNames)other;
                        return !Arrays.equals(this.names(), that.names()) ? false : true;
                    }
                }

                @Override
                public final int hashCode() {
                    return Arrays.hashCode(chargeLevelNames) ^ 0x17afccb8;
                }

                @Override
                public final String[] names() {
                    return chargeLevelNames;
                }

                @Override
                public final String toString() {
                    return "@kotlinx.serialization.json.JsonNames(names=" + Arrays.toString(chargeLevelNames) + ")";
                }
            });
            desc.pushAnnotation(annotation);
            desc.addElement("chargePercent", true);
            // chargePercent is also read from charge_percent; resolveCharge uses this field for
            // one type.
            final String[] chargePercentNames = new String[]{"charge_percent"};
            annotation = (JsonNames)(new JsonNames() {
                @Override
                public final Class annotationType() {
                    return JsonNames.class;
                }

                @Override
                public final boolean equals(Object other) {
                    if (!(other instanceof JsonNames)) {
                        return false;
                    } else {
                        JsonNames that = (JsonNames)other;
                        return !Arrays.equals(this.names(), that.names()) ? false : true;
                    }
                }

                @Override
                public final int hashCode() {
                    return Arrays.hashCode(chargePercentNames) ^ 0x17afccb8;
                }

                @Override
                public final String[] names() {
                    return chargePercentNames;
                }

                @Override
                public final String toString() {
                    return "@kotlinx.serialization.json.JsonNames(names=" + Arrays.toString(chargePercentNames) + ")";
                }
            });
            desc.pushAnnotation(annotation);
            desc.addElement("type", true);
            // As with charge, the alternative name repeats the element name, so type accepts a
            // single key.
            final String[] typeNames = new String[]{"type"};
            annotation = (JsonNames)(new JsonNames() {
                @Override
                public final Class annotationType() {
                    return JsonNames.class;
                }

                @Override
                public final boolean equals(Object other) {
                    if (!(other instanceof JsonNames)) {
                        return false;
                    } else {
                        JsonNames that = (JsonNames)other;
                        return !Arrays.equals(this.names(), that.names()) ? false : true;
                    }
                }

                @Override
                public final int hashCode() {
                    return Arrays.hashCode(typeNames) ^ 0x17afccb8;
                }

                @Override
                public final String[] names() {
                    return typeNames;
                }

                @Override
                public final String toString() {
                    return "@kotlinx.serialization.json.JsonNames(names=" + Arrays.toString(typeNames) + ")";
                }
            });
            desc.pushAnnotation(annotation);
            desc.addElement("vSense", true);
            // vSense is also read from v_sense; resolveCharge returns it directly for one type.
            final String[] vSenseNames = new String[]{"v_sense"};
            annotation = (JsonNames)(new JsonNames() {
                @Override
                public final Class annotationType() {
                    return JsonNames.class;
                }

                @Override
                public final boolean equals(Object other) {
                    if (!(other instanceof JsonNames)) {
                        return false;
                    } else {
                        JsonNames that = (JsonNames)other;
                        return !Arrays.equals(this.names(), that.names()) ? false : true;
                    }
                }

                @Override
                public final int hashCode() {
                    return Arrays.hashCode(vSenseNames) ^ 0x17afccb8;
                }

                @Override
                public final String[] names() {
                    return vSenseNames;
                }

                @Override
                public final String toString() {
                    return "@kotlinx.serialization.json.JsonNames(names=" + Arrays.toString(vSenseNames) + ")";
                }
            });
            desc.pushAnnotation(annotation);
            // Published only after all ten elements and their annotations are in place.
            descriptor = desc;
        }
    }
}
