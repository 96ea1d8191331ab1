/*
 * Wraps one required list of CameraObject values and serializes it with kotlinx.serialization. A
 * single list serializer, built once in the static block from CameraObject.Serializer.INSTANCE, is
 * shared by writeSelf, by deserialize through getChildSerializers, and by the nested serializer's
 * childSerializers. Decoding records in a one-bit mask whether element 0 appeared, and the
 * synthetic constructor checks it, so input without "objects" fails. Equality, hashing and the
 * string form depend only on that list.
 */
package app.reel;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;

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

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CameraData {
  public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
  /**
   * Holds the serializer for element 0; its position must match the descriptor's single element.
   */
  private static final KSerializer[] childSerializers;
  private final List objects;

  public static final KSerializer[] getChildSerializers() {
    return childSerializers;
  }

  public final List getObjects() {
    return this.objects;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (other instanceof CameraData) {
      CameraData that = (CameraData)other;
      return Intrinsics.areEqual(this.objects, that.objects);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Delegates to the list, so two instances with equal lists hash alike, matching equals.
    return this.objects.hashCode();
  }

  @Override
  public String toString() {
    return "CameraData(objects=" + this.objects + ")";
  }

  /**
   * seen must have bit 0 set: decoding an empty structure leaves the mask at 0, 0 & 1 = 0 ≠ 1, and
   * construction fails with the missing-field exception.
   */
  public CameraData(int seen, List objects, SerializationConstructorMarker serializationConstructorMarker) {
    // The objects field is required.
    if (1 != (seen & 1)) {
      PluginExceptionsKt.throwMissingFieldException(seen, 1, CameraData.CameraDataSerializer.INSTANCE.getDescriptor());
    }

    this.objects = objects;
  }

  public static final void writeSelf(CameraData self, CompositeEncoder output, SerialDescriptor serialDesc) {
    KSerializer[] serializers = childSerializers;
    // Uses the non-nullable element encoder, unlike Battery's fields, because the list serializer
    // has no nullable wrapper.
    output.encodeSerializableElement(serialDesc, 0, serializers[0], self.objects);
  }

  static {
    childSerializers = new KSerializer[]{(KSerializer)(new ArrayListSerializer((KSerializer)CameraObject.Serializer.INSTANCE))};
  }

  public static final class CameraDataSerializer implements GeneratedSerializer {
    public static final CameraDataSerializer INSTANCE;
    private static final PluginGeneratedSerialDescriptor descriptor;

    @Override
    public SerialDescriptor getDescriptor() {
      return (SerialDescriptor)descriptor;
    }

    @Override
    public KSerializer[] childSerializers() {
      // Returns the same serializer instance as the outer static array rather than building a new
      // one.
      return new KSerializer[]{CameraData.childSerializers[0]};
    }

    @Override
    public CameraData deserialize(Decoder decoder) {
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      SerialDescriptor desc = this.getDescriptor();
      CompositeDecoder input = decoder.beginStructure(desc);
      KSerializer[] serializers = CameraData.getChildSerializers();
      Object objects = null;
      int mask = 0;
      int index = 0;
      // In sequential mode the single element is read directly and the mask is set to 1 without
      // calling decodeElementIndex.
      if (input.decodeSequentially()) {
        objects = input.decodeSerializableElement(desc, 0, serializers[0], objects);
        index = 1;
      } else {
        boolean done = true;

        while(done) {
          int decodeElementIndex = input.decodeElementIndex(desc);
          // -1 ends the loop, index 0 sets bit 1, and any other index throws
          // UnknownFieldException.
          switch(decodeElementIndex) {
            case -1:
              done = false;
              break;
            case 0:
              objects = input.decodeSerializableElement(desc, 0, serializers[0], objects);
              mask |= 1;
              break;
            default:
              throw new UnknownFieldException(decodeElementIndex);
          }
        }

        // The loop accumulates into mask, which is then copied into index, the value the
        // constructor receives as its seen bits.
        index = mask;
      }

      input.endStructure(desc);
      return new CameraData(index, (List)objects,  null);
    }

    public void serialize(Encoder encoder, CameraData value) {
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      Intrinsics.checkNotNullParameter(value, "value");
      SerialDescriptor desc = this.getDescriptor();
      CompositeEncoder output = encoder.beginStructure(desc);
      CameraData.writeSelf(value, output, desc);
      output.endStructure(desc);
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
      serialize(encoder, (CameraData) value);
    }

    @Override
    public KSerializer[] typeParametersSerializers() {
      return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }

    private CameraDataSerializer() {
    }

    static {
      CameraDataSerializer serializer = new CameraDataSerializer();
      INSTANCE = serializer;
      // Builds the descriptor with one non-optional element named "objects", which becomes index
      // 0.
      PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("com.jalrerel.hqxlivestream.ReelCommand.serializers.v7.CameraData", (GeneratedSerializer)serializer, 1);
      generatedDescriptor.addElement("objects", false);
      descriptor = generatedDescriptor;
    }
  }

  public static final class Companion {
    public final KSerializer serializer() {
      return (KSerializer)CameraData.CameraDataSerializer.INSTANCE;
    }

    private Companion() {
    }

    /**
     * Public marker constructor used by the static Companion field, since the no-argument one is
     * private.
     */
    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
