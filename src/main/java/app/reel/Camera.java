/*
 * Holds a camera record of four required values and serializes it with kotlinx.serialization
 * through a hand-built serializer. The descriptor built in the serializer's static block fixes
 * element indices 0 to 3, and writeSelf, childSerializers and the decode switch all use that
 * order. Decoding gathers values into locals plus a bitmask of the elements read, then passes both
 * to the marker constructor, which rejects any record missing an element. Encoding always writes
 * all four elements. The Companion hands out the single serializer instance.
 */
package app.reel;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;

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

/**
 * All fields are non-nullable. In the unordered decode path a missing element would keep its
 * default, so the constructor's mask check is what rejects it.
 */
public final class Camera {
  /**
   * Static entry point that yields the serializer, as Camera.Companion.serializer().
   */
  public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
  private String name;
  private boolean hdrEnabledAsync;
  private int ledBrightness;
  private int truSenseCameraType;

  /**
   * Bit i of seen is set when element i was decoded, so 15 means all four arrived.
   */
  public Camera(int seen, String name, boolean hdrEnabledAsync, int ledBrightness, int truSenseCameraType, SerializationConstructorMarker serializationConstructorMarker) {
    // All four fields are required.
    if (15 != (seen & 15)) {
      // Throws a missing-field exception that names the elements whose bits are absent from 15.
      PluginExceptionsKt.throwMissingFieldException(seen, 15, Camera.CameraSerializer.INSTANCE.getDescriptor());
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
    } else if (!(other instanceof Camera)) {
      return false;
    } else {
      Camera that = (Camera)other;
      // areEqual compares the names null-safely.
      if (!Intrinsics.areEqual(this.name, that.name)) {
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
  public static final void writeSelf(Camera self, CompositeEncoder output, SerialDescriptor serialDesc) {
    // All four are written on every call; none is skipped for holding a default value.
    output.encodeStringElement(serialDesc, 0, self.name);
    output.encodeBooleanElement(serialDesc, 1, self.hdrEnabledAsync);
    output.encodeIntElement(serialDesc, 2, self.ledBrightness);
    output.encodeIntElement(serialDesc, 3, self.truSenseCameraType);
  }

  public static final class CameraSerializer implements GeneratedSerializer {
    public static final Camera.CameraSerializer INSTANCE;
    private static final PluginGeneratedSerialDescriptor descriptor;

    @Override
    public SerialDescriptor getDescriptor() {
      return (SerialDescriptor)descriptor;
    }

    @Override
    public KSerializer[] childSerializers() {
      // Array order matches the element indices: string, boolean, int, int.
      return new KSerializer[]{(KSerializer)StringSerializer.INSTANCE, (KSerializer)BooleanSerializer.INSTANCE, (KSerializer)IntSerializer.INSTANCE, (KSerializer)IntSerializer.INSTANCE};
    }

    @Override
    public Camera deserialize(Decoder decoder) {
      // Throws NullPointerException when decoder is null.
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      SerialDescriptor desc = this.getDescriptor();
      CompositeDecoder input = decoder.beginStructure(desc);
      String name = null;
      boolean hdrEnabledAsync = false;
      int ledBrightness = 0;
      int truSenseCameraType = 0;
      // index holds the seen bitmask handed to the constructor, not an element index.
      int index = 0;
      // A sequential decoder delivers elements in order, so the mask is set to 15 directly.
      if (input.decodeSequentially()) {
        name = input.decodeStringElement(desc, 0);
        hdrEnabledAsync = input.decodeBooleanElement(desc, 1);
        ledBrightness = input.decodeIntElement(desc, 2);
        truSenseCameraType = input.decodeIntElement(desc, 3);
        index = 15;
      } else {
        boolean done = true;

        while(done) {
          // Here -1 ends the loop. A repeated element overwrites the earlier value, and an unknown
          // index throws.
          int decodeElementIndex = input.decodeElementIndex(desc);
          switch(decodeElementIndex) {
            case -1:
              done = false;
              break;
            case 0:
              name = input.decodeStringElement(desc, 0);
              // Each case sets its element's bit: name 1, hdrEnabledAsync 2, ledBrightness 4,
              // truSenseCameraType 8.
              index |= 1;
              break;
            case 1:
              hdrEnabledAsync = input.decodeBooleanElement(desc, 1);
              index |= 2;
              break;
            case 2:
              ledBrightness = input.decodeIntElement(desc, 2);
              index |= 4;
              break;
            case 3:
              truSenseCameraType = input.decodeIntElement(desc, 3);
              index |= 8;
              break;
            default:
              throw new UnknownFieldException(decodeElementIndex);
          }
        }
      }

      // endStructure comes after the last element is read and before the object is built.
      input.endStructure(desc);
      // The constructor validates the mask. If only name and ledBrightness arrived, index is 1|4 =
      // 5, and because 15 != 5 it throws.
      return new Camera(index, name, hdrEnabledAsync, ledBrightness, truSenseCameraType, (SerializationConstructorMarker)null);
    }

    public void serialize(Encoder encoder, Camera value) {
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      // Both parameters are checked for null before the structure is opened.
      Intrinsics.checkNotNullParameter(value, "value");
      SerialDescriptor desc = this.getDescriptor();
      CompositeEncoder output = encoder.beginStructure(desc);
      // Shares writeSelf so the written order matches the descriptor.
      writeSelf(value, output, desc);
      output.endStructure(desc);
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
      // Entry point for the untyped interface. The cast throws ClassCastException for a value that
      // is not a Camera.
      serialize(encoder, (Camera) value);
    }

    @Override
    public KSerializer[] typeParametersSerializers() {
      // Camera has no type parameters, so the interface default is used.
      return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }

    /**
     * Private, so INSTANCE stays the only serializer.
     */
    private CameraSerializer() {
    }

    static {
      Camera.CameraSerializer serializer = new Camera.CameraSerializer();
      // INSTANCE is assigned before the descriptor is built, because the descriptor is given this
      // serializer.
      INSTANCE = serializer;
      // The element count and order define indices 0..3. false marks each element as required.
      PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("com.jalrerel.hqxlivestream.ReelCommand.serializers.v7.Camera", (GeneratedSerializer)serializer, 4);
      generatedDescriptor.addElement("name", false);
      generatedDescriptor.addElement("hdrEnabledAsync", false);
      generatedDescriptor.addElement("ledBrightness", false);
      generatedDescriptor.addElement("truSenseCameraType", false);
      descriptor = generatedDescriptor;
    }
  }

  public static final class Companion {
    /**
     * Returns the same INSTANCE on every call.
     */
    public final KSerializer serializer() {
      return (KSerializer)Camera.CameraSerializer.INSTANCE;
    }

    private Companion() {
    }

    /**
     * Marker overload, called by the Companion field at the top of Camera.
     */
    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
