package app.reel;

import e9.Serializer;
import e9.UnknownFieldException;

import g9.Descriptor;

import h9.CompositeDecoder;
import h9.CompositeEncoder;
import h9.Decoder;
import h9.Encoder;

import i9.ArrayListSerializer;
import i9.GeneratedSerializer;
import i9.PluginExceptions;
import i9.PluginGeneratedDescriptor;
import i9.SerializationConstructorMarker;

import java.util.List;

import t8.Checks;
import t8.ConstructorMarker;

public final class CameraData {
  public static final Companion Companion = new Companion((ConstructorMarker)null);
  /**
   * Built once in the static block. writeSelf and the deserializer share this array, so the list's
   * element serializer is the same both ways.
   */
  private static final Serializer[] childSerializers;
  private final List objects;

  public static final Serializer[] getChildSerializers() {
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
      return Checks.areEqual(this.objects, that.objects);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return this.objects.hashCode();
  }

  @Override
  public String toString() {
    return "CameraData(objects=" + this.objects + ")";
  }

  /**
   * Bit 0 stands for objects. Seen 0 means the list was absent and throws, while an empty list
   * still sets the bit.
   */
  public CameraData(int seen, List objects, SerializationConstructorMarker serializationConstructorMarker) {
    // The objects field is required.
    if (1 != (seen & 1)) {
      PluginExceptions.throwMissing(seen, 1, CameraData.CameraDataSerializer.INSTANCE.getDescriptor());
    }

    this.objects = objects;
  }

  public static final void writeSelf(CameraData self, CompositeEncoder output, Descriptor serialDesc) {
    Serializer[] serializers = childSerializers;
    // Encodes the list through the ArrayListSerializer of CameraObject elements held in
    // childSerializers.
    output.encodeSerializableElement(serialDesc, 0, serializers[0], self.objects);
  }

  static {
    childSerializers = new Serializer[]{(Serializer)(new ArrayListSerializer((Serializer)CameraObject.Serializer.INSTANCE))};
  }

  public static final class CameraDataSerializer implements GeneratedSerializer {
    public static final CameraDataSerializer INSTANCE;
    private static final PluginGeneratedDescriptor descriptor;

    @Override
    public Descriptor getDescriptor() {
      return (Descriptor)descriptor;
    }

    @Override
    public Serializer[] childSerializers() {
      // Each call returns a new array, but the serializer inside is the same shared instance.
      return new Serializer[]{CameraData.childSerializers[0]};
    }

    @Override
    public CameraData deserialize(Decoder decoder) {
      Checks.checkParameterNotNull(decoder, "decoder");
      Descriptor desc = this.getDescriptor();
      CompositeDecoder input = decoder.begin(desc);
      Serializer[] serializers = CameraData.getChildSerializers();
      Object objects = null;
      // The unordered path collects bits in mask and copies it into index after the loop. The
      // sequential path sets index to 1 directly.
      int mask = 0;
      int index = 0;
      if (input.isSequential()) {
        objects = input.decodeSerializableElement(desc, 0, serializers[0], objects);
        index = 1;
      } else {
        boolean done = true;

        while(done) {
          int decodeElementIndex = input.nextIndex(desc);
          switch(decodeElementIndex) {
            case -1:
              done = false;
              break;
            case 0:
              // Passing the previous objects value lets a repeated element replace it. Any index
              // other than 0 or -1 throws.
              objects = input.decodeSerializableElement(desc, 0, serializers[0], objects);
              mask |= 1;
              break;
            default:
              throw new UnknownFieldException(decodeElementIndex);
          }
        }

        index = mask;
      }

      input.end(desc);
      return new CameraData(index, (List)objects,  null);
    }

    public void serialize(Encoder encoder, CameraData value) {
      Checks.checkParameterNotNull(encoder, "encoder");
      Checks.checkParameterNotNull(value, "value");
      Descriptor desc = this.getDescriptor();
      CompositeEncoder output = encoder.begin(desc);
      CameraData.writeSelf(value, output, desc);
      output.end(desc);
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
      serialize(encoder, (CameraData) value);
    }

    @Override
    public Serializer[] typeParametersSerializers() {
      return GeneratedSerializer.GeneratedSerializerDefaults.typeParametersSerializers(this);
    }

    private CameraDataSerializer() {
    }

    static {
      CameraDataSerializer serializer = new CameraDataSerializer();
      INSTANCE = serializer;
      // One element, marked required by false, which matches the single bit the constructor
      // checks.
      PluginGeneratedDescriptor generatedDescriptor = new PluginGeneratedDescriptor("com.jalrerel.hqxlivestream.ReelCommand.serializers.v7.CameraData", (GeneratedSerializer)serializer, 1);
      generatedDescriptor.addElement("objects", false);
      descriptor = generatedDescriptor;
    }
  }

  public static final class Companion {
    public final Serializer serializer() {
      return (Serializer)CameraData.CameraDataSerializer.INSTANCE;
    }

    private Companion() {
    }

    public Companion(ConstructorMarker $constructor_marker) {
      this();
    }
  }
}
