package app.reel;

import e9.Serializer;
import e9.UnknownFieldException;

import f9.BuiltinSerializers;

import g9.Descriptor;

import h9.CompositeDecoder;
import h9.CompositeEncoder;
import h9.Decoder;
import h9.Encoder;

import i9.BooleanSerializer;
import i9.GeneratedSerializer;
import i9.IntSerializer;
import i9.PluginExceptions;
import i9.PluginGeneratedDescriptor;
import i9.SerializationConstructorMarker;
import i9.StringSerializer;

import t8.Checks;
import t8.ConstructorMarker;

/**
 * Four nullable fields, all required when decoding. Each value may be null, but each element must
 * be present.
 */
public final class Battery {
  public static final Companion Companion = new Companion((ConstructorMarker)null);
  private Integer chargePercent;
  private String icon;
  private Boolean lowBatteryWarning;
  private Boolean present;

  public Battery(int seen, Integer chargePercent, String icon, Boolean lowBatteryWarning, Boolean present, SerializationConstructorMarker serializationConstructorMarker) {
    // All four fields are required.
    if (15 != (seen & 15)) {
      PluginExceptions.throwMissing(seen, 15, Battery.BatterySerializer.INSTANCE.getDescriptor());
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
      if (!Checks.areEqual(this.chargePercent, that.chargePercent)) {
        return false;
      } else if (!Checks.areEqual(this.icon, that.icon)) {
        return false;
      } else if (!Checks.areEqual(this.lowBatteryWarning, that.lowBatteryWarning)) {
        return false;
      } else {
        return Checks.areEqual(this.present, that.present);
      }
    }
  }

  @Override
  public int hashCode() {
    Integer charge = this.chargePercent;
    // A null field contributes 0. Fields are folded with multiplier 31 in the same order equals
    // compares them.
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

  /**
   * Indices 0..3 must match the addElement order in the serializer's static block and the cases of
   * the decode switch.
   */
  public static final void writeSelf(Battery self, CompositeEncoder output, Descriptor serialDesc) {
    output.encodeNullable(serialDesc, 0, (Serializer)IntSerializer.INSTANCE, self.chargePercent);
    output.encodeNullable(serialDesc, 1, (Serializer)StringSerializer.INSTANCE, self.icon);
    BooleanSerializer booleanSerializer = (BooleanSerializer)BooleanSerializer.INSTANCE;
    output.encodeNullable(serialDesc, 2, (Serializer)booleanSerializer, self.lowBatteryWarning);
    output.encodeNullable(serialDesc, 3, (Serializer)booleanSerializer, self.present);
  }

  public static final class BatterySerializer implements GeneratedSerializer {
    public static final BatterySerializer INSTANCE;
    private static final PluginGeneratedDescriptor descriptor;

    @Override
    public Descriptor getDescriptor() {
      return (Descriptor)descriptor;
    }

    @Override
    public Serializer[] childSerializers() {
      return new Serializer[]{(Serializer)BuiltinSerializers.nullable((Serializer)IntSerializer.INSTANCE), (Serializer)BuiltinSerializers.nullable((Serializer)StringSerializer.INSTANCE), (Serializer)BuiltinSerializers.nullable((Serializer)BooleanSerializer.INSTANCE), (Serializer)BuiltinSerializers.nullable((Serializer)BooleanSerializer.INSTANCE)};
    }

    @Override
    public Battery deserialize(Decoder decoder) {
      Checks.checkParameterNotNull(decoder, "decoder");
      Descriptor desc = this.getDescriptor();
      CompositeDecoder input = decoder.begin(desc);
      Integer chargePercent = (Integer)null;
      Object icon = null;
      Object lowBatteryWarning = null;
      Object present = null;
      int index = 0;
      // A sequential decoder yields elements in index order, so all four are read and the mask is
      // set to 15 outright.
      if (input.isSequential()) {
        chargePercent = (Integer)input.decodeNullable(desc, 0, IntSerializer.INSTANCE, chargePercent);
        icon = input.decodeNullable(desc, 1, StringSerializer.INSTANCE, icon);
        Serializer booleanSerializer = (Serializer)BooleanSerializer.INSTANCE;
        lowBatteryWarning = input.decodeNullable(desc, 2, (Serializer)booleanSerializer, lowBatteryWarning);
        present = input.decodeNullable(desc, 3, (Serializer)BooleanSerializer.INSTANCE, present);
        index = 15;
      } else {
        boolean done = true;

        while(done) {
          // Here -1 ends the loop, and elements may come in any order. Passing the previous value
          // into decodeNullable lets a repeated element replace it, and an unknown index throws.
          int decodeElementIndex = input.nextIndex(desc);
          switch(decodeElementIndex) {
            case -1:
              done = false;
              break;
            case 0:
              chargePercent = (Integer)input.decodeNullable(desc, 0, IntSerializer.INSTANCE, chargePercent);
              index |= 1;
              break;
            case 1:
              icon = input.decodeNullable(desc, 1, StringSerializer.INSTANCE, icon);
              index |= 2;
              break;
            case 2:
              lowBatteryWarning = input.decodeNullable(desc, 2, (Serializer)BooleanSerializer.INSTANCE, lowBatteryWarning);
              index |= 4;
              break;
            case 3:
              present = input.decodeNullable(desc, 3, (Serializer)BooleanSerializer.INSTANCE, present);
              index |= 8;
              break;
            default:
              throw new UnknownFieldException(decodeElementIndex);
          }
        }
      }

      input.end(desc);
      return new Battery(index, chargePercent, (String)icon, (Boolean)lowBatteryWarning, (Boolean)present, (SerializationConstructorMarker)null);
    }

    public void serialize(Encoder encoder, Battery value) {
      Checks.checkParameterNotNull(encoder, "encoder");
      Checks.checkParameterNotNull(value, "value");
      Descriptor desc = this.getDescriptor();
      CompositeEncoder output = encoder.begin(desc);
      writeSelf(value, output, desc);
      output.end(desc);
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
      serialize(encoder, (Battery) value);
    }

    @Override
    public Serializer[] typeParametersSerializers() {
      return GeneratedSerializer.GeneratedSerializerDefaults.typeParametersSerializers(this);
    }

    private BatterySerializer() {
    }

    static {
      BatterySerializer serializer = new BatterySerializer();
      INSTANCE = serializer;
      // The element count 4 and the addElement order fix the indices. Each false marks an element
      // as not optional, which is why the constructor demands all four bits.
      PluginGeneratedDescriptor generatedDescriptor = new PluginGeneratedDescriptor("com.jalrerel.hqxlivestream.ReelCommand.serializers.v7.Battery", (GeneratedSerializer)serializer, 4);
      generatedDescriptor.addElement("chargePercent", false);
      generatedDescriptor.addElement("icon", false);
      generatedDescriptor.addElement("lowBatteryWarning", false);
      generatedDescriptor.addElement("present", false);
      descriptor = generatedDescriptor;
    }
  }

  public static final class Companion {
    /**
     * This returns the singleton, so every caller shares one descriptor.
     */
    public final Serializer serializer() {
      return (Serializer)Battery.BatterySerializer.INSTANCE;
    }

    private Companion() {
    }

    public Companion(ConstructorMarker $constructor_marker) {
      this();
    }
  }
}
