package app.reel;

import e9.Serializer;
import e9.UnknownFieldException;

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
 * All fields are non-nullable. In the unordered decode path a missing element would keep its
 * default, so the constructor's mask check is what rejects it.
 */
public final class Camera2 {
  public static final Companion Companion = new Companion((ConstructorMarker)null);
  private String name;
  private boolean hdrEnabledAsync;
  private int ledBrightness;
  private int truSenseCameraType;

  public Camera2(int seen, String name, boolean hdrEnabledAsync, int ledBrightness, int truSenseCameraType, SerializationConstructorMarker serializationConstructorMarker) {
    // All four fields are required.
    if (15 != (seen & 15)) {
      PluginExceptions.throwMissing(seen, 15, Camera2.CameraSerializer.INSTANCE.getDescriptor());
    }

    this.name = name;
    this.hdrEnabledAsync = hdrEnabledAsync;
    this.ledBrightness = ledBrightness;
    this.truSenseCameraType = truSenseCameraType;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof Camera2)) {
      return false;
    } else {
      Camera2 that = (Camera2)other;
      if (!Checks.areEqual(this.name, that.name)) {
        return false;
      } else if (this.hdrEnabledAsync != that.hdrEnabledAsync) {
        return false;
      } else {
        if (this.ledBrightness != that.ledBrightness) {
          return false;
        }
        return this.truSenseCameraType == that.truSenseCameraType;
      }
    }
  }

  @Override
  public int hashCode() {
    // Throws NullPointerException if name is null.
    int result = this.name.hashCode() * 31;
    int flag = this.hdrEnabledAsync ? 1 : 0;
    // The boolean contributes 1 or 0. For example, with name hash h, true, brightness 5 and type
    // 2, the result is ((h*31+1)*31+5)*31+2.
    return ((result + (flag != 0 ? 1 : flag)) * 31 + this.ledBrightness) * 31 + this.truSenseCameraType;
  }

  @Override
  public String toString() {
    return "Camera(name=" + this.name + ", hdrEnabledAsync=" + this.hdrEnabledAsync + ", ledBrightness=" + this.ledBrightness + ", truSenseCameraType=" + this.truSenseCameraType + ")";
  }

  /**
   * Indices must match the addElement order in the static block and the decode switch.
   */
  public static final void writeSelf(Camera2 self, CompositeEncoder output, Descriptor serialDesc) {
    output.encodeString(serialDesc, 0, self.name);
    output.encodeBoolean(serialDesc, 1, self.hdrEnabledAsync);
    output.encodeInt(serialDesc, 2, self.ledBrightness);
    output.encodeInt(serialDesc, 3, self.truSenseCameraType);
  }

  public static final class CameraSerializer implements GeneratedSerializer {
    public static final Camera2.CameraSerializer INSTANCE;
    private static final PluginGeneratedDescriptor descriptor;

    @Override
    public Descriptor getDescriptor() {
      return (Descriptor)descriptor;
    }

    @Override
    public Serializer[] childSerializers() {
      return new Serializer[]{(Serializer)StringSerializer.INSTANCE, (Serializer)BooleanSerializer.INSTANCE, (Serializer)IntSerializer.INSTANCE, (Serializer)IntSerializer.INSTANCE};
    }

    @Override
    public Camera2 deserialize(Decoder decoder) {
      Checks.checkParameterNotNull(decoder, "decoder");
      Descriptor desc = this.getDescriptor();
      CompositeDecoder input = decoder.begin(desc);
      String name = null;
      boolean hdrEnabledAsync = false;
      int ledBrightness = 0;
      int truSenseCameraType = 0;
      int index = 0;
      // A sequential decoder delivers elements in order, so the mask is set to 15 directly.
      if (input.isSequential()) {
        name = input.decodeString(desc, 0);
        hdrEnabledAsync = input.decodeBoolean(desc, 1);
        ledBrightness = input.decodeInt(desc, 2);
        truSenseCameraType = input.decodeInt(desc, 3);
        index = 15;
      } else {
        boolean done = true;

        while(done) {
          // Here -1 ends the loop. A repeated element overwrites the earlier value, and an unknown
          // index throws.
          int decodeElementIndex = input.nextIndex(desc);
          switch(decodeElementIndex) {
            case -1:
              done = false;
              break;
            case 0:
              name = input.decodeString(desc, 0);
              index |= 1;
              break;
            case 1:
              hdrEnabledAsync = input.decodeBoolean(desc, 1);
              index |= 2;
              break;
            case 2:
              ledBrightness = input.decodeInt(desc, 2);
              index |= 4;
              break;
            case 3:
              truSenseCameraType = input.decodeInt(desc, 3);
              index |= 8;
              break;
            default:
              throw new UnknownFieldException(decodeElementIndex);
          }
        }
      }

      input.end(desc);
      return new Camera2(index, name, hdrEnabledAsync, ledBrightness, truSenseCameraType, (SerializationConstructorMarker)null);
    }

    public void serialize(Encoder encoder, Camera2 value) {
      Checks.checkParameterNotNull(encoder, "encoder");
      Checks.checkParameterNotNull(value, "value");
      Descriptor desc = this.getDescriptor();
      CompositeEncoder output = encoder.begin(desc);
      writeSelf(value, output, desc);
      output.end(desc);
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
      serialize(encoder, (Camera2) value);
    }

    @Override
    public Serializer[] typeParametersSerializers() {
      return GeneratedSerializer.GeneratedSerializerDefaults.typeParametersSerializers(this);
    }

    private CameraSerializer() {
    }

    static {
      Camera2.CameraSerializer serializer = new Camera2.CameraSerializer();
      INSTANCE = serializer;
      // The element count and order define indices 0..3. false marks each element as required.
      PluginGeneratedDescriptor generatedDescriptor = new PluginGeneratedDescriptor("com.jalrerel.hqxlivestream.ReelCommand.serializers.v7.Camera", (GeneratedSerializer)serializer, 4);
      generatedDescriptor.addElement("name", false);
      generatedDescriptor.addElement("hdrEnabledAsync", false);
      generatedDescriptor.addElement("ledBrightness", false);
      generatedDescriptor.addElement("truSenseCameraType", false);
      descriptor = generatedDescriptor;
    }
  }

  public static final class Companion {
    public final Serializer serializer() {
      return (Serializer)Camera2.CameraSerializer.INSTANCE;
    }

    private Companion() {
    }

    public Companion(ConstructorMarker $constructor_marker) {
      this();
    }
  }
}
