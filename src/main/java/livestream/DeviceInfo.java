/*
 * Holds two strings, hardware and serial, along with their kotlinx.serialization serializer.
 * Decoding collects both fields into locals with a bit mask of which ones arrived, and the marker
 * constructor rejects the result unless both bits are set. Encoding writes both fields through
 * writeSelf in descriptor order. The serializer is a static singleton whose descriptor is built
 * once in its static block; Companion.serializer and the constructor's error path share it.
 */
package livestream;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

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
import kotlinx.serialization.internal.StringSerializer;

public final class DeviceInfo {
    public static final class DeviceInfoSerializer implements GeneratedSerializer {
        private static final PluginGeneratedSerialDescriptor descriptor;

        public static final livestream.DeviceInfo.DeviceInfoSerializer instance;

        @Override
        public KSerializer[] childSerializers() {
            // Two string serializers, one per descriptor element, in the order hardware, serial.
            KSerializer[] vs = (KSerializer[])(new KSerializer[]{
                (KSerializer)StringSerializer.INSTANCE, (KSerializer)StringSerializer.INSTANCE
            });
            return vs;
        }

        @Override
        public livestream.DeviceInfo deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor = this.getDescriptor();
            CompositeDecoder cdec = decoder.beginStructure(descriptor);
            String hardware;
            String serial;
            int seen;
            boolean flag = true;
            // Sequential decoders give both elements in index order, so both are read directly and
            // the mask is set to 3, both bits at once.
            if (cdec.decodeSequentially()) {
                hardware = cdec.decodeStringElement(descriptor, 0);
                serial = cdec.decodeStringElement(descriptor, 1);
                seen = 3;
            } else {
                hardware = null;
                serial = null;
                seen = 0;
                // In indexed mode each key read sets its bit, 1 for hardware and 2 for serial, in
                // whatever order the keys arrive. -1 ends the loop and an unknown index throws.
                // The locals start at null, so a field that never arrives is caught by the
                // constructor check.
                while(flag) {
                    int index = cdec.decodeElementIndex(descriptor);
                    if (index != -1) {
                        switch (index) {
                            default:
                                throw new UnknownFieldException(index);
                            case 1:
                                serial = cdec.decodeStringElement(descriptor, 1);
                                seen |= 2;
                                break;
                            case 0:
                                hardware = cdec.decodeStringElement(descriptor, 0);
                                seen |= 1;
                        }
                    } else {
                        flag = false;
                    }
                }
            }

            cdec.endStructure(descriptor);
            // Example: input with only serial gives seen = 2. The constructor computes 2 & 3 = 2,
            // which is not 3, so construction throws.
            DeviceInfo deviceInfo = new DeviceInfo(seen, hardware, serial, (SerializationConstructorMarker)null);
            return deviceInfo;
        }

        public void serialize(Encoder encoder, livestream.DeviceInfo value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor = this.getDescriptor();
            CompositeEncoder output = encoder.beginStructure(descriptor);
            DeviceInfo.writeSelf(value, output, descriptor);
            output.endStructure(descriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            this.serialize(encoder, (DeviceInfo)value);
        }

        private DeviceInfoSerializer() {
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return DeviceInfo.DeviceInfoSerializer.descriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        static {
            DeviceInfo.DeviceInfoSerializer serializer = new DeviceInfo.DeviceInfoSerializer();
            instance = serializer;
            // The order of addElement calls fixes the indices used everywhere else: hardware is 0
            // and serial is 1, and both are required.
            PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("com.jalrerel.hqxlivestream.livestream.DeviceInfo", (GeneratedSerializer)serializer, 2);
            desc.addElement("hardware", false);
            desc.addElement("serial", false);
            descriptor = desc;
        }
    }
    public static final class Companion {
        public final KSerializer serializer() {
            return (KSerializer)DeviceInfo.DeviceInfoSerializer.instance;
        }

        private Companion() {
        }

        public Companion(final DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    public static final DeviceInfo.Companion Companion;
    private final String hardware;
    private final String serial;

    /**
     * Writes hardware then serial as elements 0 and 1 into an already opened structure; the order
     * must match the descriptor.
     */
    public static final void writeSelf(DeviceInfo self, CompositeEncoder output, SerialDescriptor serialDesc) {
        output.encodeStringElement(serialDesc, 0, self.hardware);
        output.encodeStringElement(serialDesc, 1, self.serial);
    }

    @Override
    public String toString() {
        return "DeviceInfo(hardware=" + this.hardware + ", serial=" + this.serial + ")";
    }

    @Override
    public int hashCode() {
        // Combines the two string hashes with the 31 multiplier over the same two fields that
        // equals compares, so equal objects hash equally.
        return this.hardware.hashCode() * 31 + this.serial.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof DeviceInfo) {
                DeviceInfo other = (DeviceInfo)obj;
                // Intrinsics.areEqual compares with equals and accepts null on either side.
                if (Intrinsics.areEqual(this.hardware, other.hardware) && Intrinsics.areEqual(this.serial, other.serial)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    // seen is the bit mask of the fields present in the decoded input
    public DeviceInfo(int seen, String hardware, String serial, SerializationConstructorMarker serializationConstructorMarker) {
        // Both low bits must be set. seen = 3 passes, while 1 or 2 means one field is missing, and
        // the exception reports which one through the descriptor.
        if (3 != (seen & 3)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 3, DeviceInfo.DeviceInfoSerializer.instance.getDescriptor());
        }
        this.hardware = hardware;
        this.serial = serial;
    }

    static {
        Companion = new DeviceInfo.Companion((DefaultConstructorMarker)null);
    }
}
