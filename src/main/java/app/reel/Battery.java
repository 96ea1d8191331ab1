/*
 * Holds four nullable battery fields and serializes them with kotlinx.serialization through a
 * nested generated serializer. Encoding goes from serialize to writeSelf, which writes every
 * element by index. Decoding reads elements into locals and records which indices appeared in a
 * bitmask, then passes that mask to the synthetic constructor, which rejects the object unless all
 * four were seen. The descriptor's element order, the indices 0 to 3 in writeSelf and deserialize,
 * and the bit for each index must stay in step. Companion.serializer() hands out the single shared
 * serializer instance.
 */
package app.reel;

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

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Battery {
  /**
   * Created at class load through the marker constructor, since the no-argument one is private.
   */
  public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
  private Integer chargePercent;
  private String icon;
  private Boolean lowBatteryWarning;
  private Boolean present;

  /**
   * Bit i of seen is set when element i was decoded, and 15 covers bits 0 to 3. For example, input
   * without icon yields 1|4|8 = 13, and 13 & 15 = 13 ≠ 15, so construction fails with the
   * missing-field exception built from the mask and the descriptor. A field decoded with a null
   * value still sets its bit, so a null passes while an absent field fails.
   */
  public Battery(int seen, Integer chargePercent, String icon, Boolean lowBatteryWarning, Boolean present, SerializationConstructorMarker serializationConstructorMarker) {
    // All four fields are required.
    if (15 != (seen & 15)) {
      PluginExceptionsKt.throwMissingFieldException(seen, 15, Battery.BatterySerializer.INSTANCE.getDescriptor());
    }

    this.chargePercent = chargePercent;
    this.icon = icon;
    this.lowBatteryWarning = lowBatteryWarning;
    this.present = present;
  }

  public final Integer getChargePercent() {
    return this.chargePercent;
  }

  public final String getIcon() {
    return this.icon;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof Battery)) {
      return false;
    } else {
      Battery that = (Battery)other;
      // Each comparison goes through Intrinsics.areEqual, so two null values count as equal
      // without a separate null check.
      if (!Intrinsics.areEqual(this.chargePercent, that.chargePercent)) {
        return false;
      } else if (!Intrinsics.areEqual(this.icon, that.icon)) {
        return false;
      } else if (!Intrinsics.areEqual(this.lowBatteryWarning, that.lowBatteryWarning)) {
        return false;
      } else {
        return Intrinsics.areEqual(this.present, that.present);
      }
    }
  }

  @Override
  public int hashCode() {
    Integer charge = this.chargePercent;
    // Uses the usual 31-based combination with 0 for null: chargePercent 1 with the rest null
    // gives ((1·31)·31)·31 = 29791. It uses the same four fields as equals, which keeps the two
    // consistent.
    int result = (charge != null ? charge.hashCode() : 0) * 31;
    String iconValue = this.icon;
    result = (result + (iconValue != null ? iconValue.hashCode() : 0)) * 31;
    Boolean flag = this.lowBatteryWarning;
    result = (result + (flag != null ? flag.hashCode() : 0)) * 31;
    flag = this.present;
    return result + (flag != null ? flag.hashCode() : 0);
  }

  @Override
  public String toString() {
    Integer charge = this.chargePercent;
    String iconValue = this.icon;
    Boolean warning = this.lowBatteryWarning;
    Boolean isPresent = this.present;
    return "Battery(chargePercent=" + charge + ", icon=" + iconValue + ", lowBatteryWarning=" + warning + ", present=" + isPresent + ")";
  }

  public static final void writeSelf(Battery self, CompositeEncoder output, SerialDescriptor serialDesc) {
    // Writes all four elements unconditionally, null values included, each at the index it has in
    // the descriptor.
    output.encodeNullableSerializableElement(serialDesc, 0, (KSerializer)IntSerializer.INSTANCE, self.chargePercent);
    output.encodeNullableSerializableElement(serialDesc, 1, (KSerializer)StringSerializer.INSTANCE, self.icon);
    BooleanSerializer booleanSerializer = (BooleanSerializer)BooleanSerializer.INSTANCE;
    output.encodeNullableSerializableElement(serialDesc, 2, (KSerializer)booleanSerializer, self.lowBatteryWarning);
    output.encodeNullableSerializableElement(serialDesc, 3, (KSerializer)booleanSerializer, self.present);
  }

  public static final class BatterySerializer implements GeneratedSerializer {
    public static final BatterySerializer INSTANCE;
    private static final PluginGeneratedSerialDescriptor descriptor;

    @Override
    public SerialDescriptor getDescriptor() {
      return (SerialDescriptor)descriptor;
    }

    @Override
    public KSerializer[] childSerializers() {
      // The order matches element indices 0 to 3, and each serializer is wrapped with getNullable
      // so null values are accepted.
      return new KSerializer[]{(KSerializer)BuiltinSerializersKt.getNullable((KSerializer)IntSerializer.INSTANCE), (KSerializer)BuiltinSerializersKt.getNullable((KSerializer)StringSerializer.INSTANCE), (KSerializer)BuiltinSerializersKt.getNullable((KSerializer)BooleanSerializer.INSTANCE), (KSerializer)BuiltinSerializersKt.getNullable((KSerializer)BooleanSerializer.INSTANCE)};
    }

    @Override
    public Battery deserialize(Decoder decoder) {
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      SerialDescriptor desc = this.getDescriptor();
      CompositeDecoder input = decoder.beginStructure(desc);
      Integer chargePercent = (Integer)null;
      Object icon = null;
      Object lowBatteryWarning = null;
      Object present = null;
      int index = 0;
      // In sequential mode the decoder supplies elements in index order without reporting indices,
      // so all four are read in turn and the mask is set straight to 15.
      if (input.decodeSequentially()) {
        chargePercent = (Integer)input.decodeNullableSerializableElement(desc, 0, IntSerializer.INSTANCE, chargePercent);
        icon = input.decodeNullableSerializableElement(desc, 1, StringSerializer.INSTANCE, icon);
        KSerializer booleanSerializer = (KSerializer)BooleanSerializer.INSTANCE;
        lowBatteryWarning = input.decodeNullableSerializableElement(desc, 2, (KSerializer)booleanSerializer, lowBatteryWarning);
        present = input.decodeNullableSerializableElement(desc, 3, (KSerializer)BooleanSerializer.INSTANCE, present);
        index = 15;
      } else {
        boolean done = true;

        while(done) {
          // -1 ends the loop, and any index above 3 is rejected with UnknownFieldException. Each
          // decoded index ORs in its own bit, so a repeated element only overwrites the earlier
          // value.
          int decodeElementIndex = input.decodeElementIndex(desc);
          switch(decodeElementIndex) {
            case -1:
              done = false;
              break;
            case 0:
              chargePercent = (Integer)input.decodeNullableSerializableElement(desc, 0, IntSerializer.INSTANCE, chargePercent);
              index |= 1;
              break;
            case 1:
              icon = input.decodeNullableSerializableElement(desc, 1, StringSerializer.INSTANCE, icon);
              index |= 2;
              break;
            case 2:
              lowBatteryWarning = input.decodeNullableSerializableElement(desc, 2, (KSerializer)BooleanSerializer.INSTANCE, lowBatteryWarning);
              index |= 4;
              break;
            case 3:
              present = input.decodeNullableSerializableElement(desc, 3, (KSerializer)BooleanSerializer.INSTANCE, present);
              index |= 8;
              break;
            default:
              throw new UnknownFieldException(decodeElementIndex);
          }
        }
      }

      // endStructure runs before construction, so the constructor checks the mask only after the
      // whole structure has been consumed.
      input.endStructure(desc);
      // The local named index holds the seen-mask, not an element index.
      return new Battery(index, chargePercent, (String)icon, (Boolean)lowBatteryWarning, (Boolean)present, (SerializationConstructorMarker)null);
    }

    public void serialize(Encoder encoder, Battery value) {
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      Intrinsics.checkNotNullParameter(value, "value");
      SerialDescriptor desc = this.getDescriptor();
      CompositeEncoder output = encoder.beginStructure(desc);
      writeSelf(value, output, desc);
      output.endStructure(desc);
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
      // Bridges the untyped interface method; a value that is not a Battery fails the cast.
      serialize(encoder, (Battery) value);
    }

    @Override
    public KSerializer[] typeParametersSerializers() {
      return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }

    private BatterySerializer() {
    }

    static {
      // INSTANCE is assigned before the descriptor is built with four elements, each marked not
      // optional, in the order that defines indices 0 to 3.
      BatterySerializer serializer = new BatterySerializer();
      INSTANCE = serializer;
      PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("com.jalrerel.hqxlivestream.ReelCommand.serializers.v7.Battery", (GeneratedSerializer)serializer, 4);
      generatedDescriptor.addElement("chargePercent", false);
      generatedDescriptor.addElement("icon", false);
      generatedDescriptor.addElement("lowBatteryWarning", false);
      generatedDescriptor.addElement("present", false);
      descriptor = generatedDescriptor;
    }
  }

  public static final class Companion {
    public final KSerializer serializer() {
      return (KSerializer)Battery.BatterySerializer.INSTANCE;
    }

    private Companion() {
    }

    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
