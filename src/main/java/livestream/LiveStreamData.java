/*
 * Bundles four nested values (raw camera motion, computed camera motion, time and device info)
 * into one serializable record. Its serializer hands each element to that type's own serializer
 * singleton, so decoding nests one structure inside another. deserialize gathers the four elements
 * and a four-bit presence mask, and the marker constructor throws unless all four arrived.
 * writeSelf encodes the elements in the same index order. Only the raw camera motion has a getter.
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

public final class LiveStreamData {
    public static final class LiveStreamDataSerializer implements GeneratedSerializer {
        /**
         * Four required elements at indices 0 to 3: rawCameraMotion, computedCameraMotion, time,
         * deviceInfo. The serial name given to it is the type name that formats see, and it is
         * independent of the Java class name.
         */
        private static final PluginGeneratedSerialDescriptor descriptor;

        public static final LiveStreamData.LiveStreamDataSerializer instance;

        @Override
        public KSerializer[] childSerializers() {
            // Child serializers are listed in descriptor index order, since entry i serves element
            // i.
            KSerializer[] vs = (KSerializer[])(new KSerializer[]{
                (KSerializer)RawCameraMotion.Serializer.instance,
                (KSerializer)ComputedCameraMotion.ComputedCameraMotionSerializer.instance,
                (KSerializer)Time.Serializer.INSTANCE,
                (KSerializer)DeviceInfo.DeviceInfoSerializer.instance
            });
            return vs;
        }

        @Override
        public LiveStreamData deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor = this.getDescriptor();
            CompositeDecoder cdec = decoder.beginStructure(descriptor);
            boolean flag = true;
            // Declared as Object because the generic decodeSerializableElement fills them; they
            // are cast to their concrete types only when the constructor is called.
            Object rawCameraMotion;
            Object deviceInfo;
            Object computedCameraMotion;
            Object time;
            int seen;
            // In sequential mode the four nested structures are read in index order, each with a
            // null previous value, and the mask is set to 15, all four bits.
            if (cdec.decodeSequentially()) {
                rawCameraMotion = cdec.decodeSerializableElement(descriptor, 0, (KSerializer)RawCameraMotion.Serializer.instance, (Object)null);
                computedCameraMotion = cdec.decodeSerializableElement(descriptor, 1, (KSerializer)ComputedCameraMotion.ComputedCameraMotionSerializer.instance, (Object)null);
                time = cdec.decodeSerializableElement(descriptor, 2, (KSerializer)Time.Serializer.INSTANCE, (Object)null);
                deviceInfo = cdec.decodeSerializableElement(descriptor, 3, (KSerializer)DeviceInfo.DeviceInfoSerializer.instance, (Object)null);
                seen = 15;
            } else {
                rawCameraMotion = null;
                computedCameraMotion = null;
                time = null;
                deviceInfo = null;
                seen = 0;

                // In indexed mode, bits 1, 2, 4 and 8 mark elements 0 to 3. Each call passes the
                // value decoded so far as the previous value, which is null the first time. -1
                // ends the loop and any other index throws UnknownFieldException.
                while(flag) {
                    int index = cdec.decodeElementIndex(descriptor);
                    if (index != -1) {
                        switch (index) {
                            case 0:
                                rawCameraMotion = cdec.decodeSerializableElement(descriptor, 0, (KSerializer)RawCameraMotion.Serializer.instance, rawCameraMotion);
                                seen |= 1;
                                break;
                            case 1:
                                computedCameraMotion = cdec.decodeSerializableElement(descriptor, 1, (KSerializer)ComputedCameraMotion.ComputedCameraMotionSerializer.instance, computedCameraMotion);
                                seen |= 2;
                                break;
                            case 2:
                                time = cdec.decodeSerializableElement(descriptor, 2, (KSerializer)Time.Serializer.INSTANCE, time);
                                seen |= 4;
                                break;
                            case 3:
                                deviceInfo = cdec.decodeSerializableElement(descriptor, 3, (KSerializer)DeviceInfo.DeviceInfoSerializer.instance, deviceInfo);
                                seen |= 8;
                                break;
                            default:
                                throw new UnknownFieldException(index);
                        }
                    } else {
                        flag = false;
                    }
                }
            }

            cdec.endStructure(descriptor);
            // A field that never arrived is still null here, but the constructor's mask check
            // throws before any field is stored.
            return new LiveStreamData(seen, (RawCameraMotion)rawCameraMotion, (ComputedCameraMotion)computedCameraMotion, (Time)time, (DeviceInfo)deviceInfo, (SerializationConstructorMarker)null);
        }

        public void serialize(Encoder encoder, LiveStreamData value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor = this.getDescriptor();
            CompositeEncoder output = encoder.beginStructure(descriptor);
            LiveStreamData.writeSelf(value, output, descriptor);
            output.endStructure(descriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            this.serialize(encoder, (LiveStreamData)value);
        }

        private LiveStreamDataSerializer() {
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return LiveStreamData.LiveStreamDataSerializer.descriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        static {
            LiveStreamData.LiveStreamDataSerializer serializer = new LiveStreamData.LiveStreamDataSerializer();
            instance = serializer;
            // Runs once, on first use of the serializer class. instance is set before the
            // descriptor because the descriptor is given the serializer.
            PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("com.jalrerel.hqxlivestream.livestream.Data", (GeneratedSerializer)serializer, 4);
            desc.addElement("rawCameraMotion", false);
            desc.addElement("computedCameraMotion", false);
            desc.addElement("time", false);
            desc.addElement("deviceInfo", false);
            descriptor = desc;
        }
    }
    public static final class Companion {
        public final KSerializer serializer() {
            return (KSerializer)LiveStreamData.LiveStreamDataSerializer.instance;
        }

        private Companion() {
        }

        public Companion(final DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    public static final LiveStreamData.Companion Companion;
    private final RawCameraMotion rawCameraMotion;
    private final ComputedCameraMotion computedCameraMotion;
    private final Time time;
    private final DeviceInfo deviceInfo;

    /**
     * Encodes each nested value with the same serializer and index that deserialize uses for it,
     * so the written order and the read indices agree.
     */
    public static final void writeSelf(LiveStreamData self, CompositeEncoder output, SerialDescriptor serialDesc) {
        output.encodeSerializableElement(serialDesc, 0, (KSerializer)RawCameraMotion.Serializer.instance, self.rawCameraMotion);
        output.encodeSerializableElement(serialDesc, 1, (KSerializer)ComputedCameraMotion.ComputedCameraMotionSerializer.instance, self.computedCameraMotion);
        output.encodeSerializableElement(serialDesc, 2, (KSerializer)Time.Serializer.INSTANCE, self.time);
        output.encodeSerializableElement(serialDesc, 3, (KSerializer)DeviceInfo.DeviceInfoSerializer.instance, self.deviceInfo);
    }

    public final RawCameraMotion getRawCameraMotion() {
        return this.rawCameraMotion;
    }

    @Override
    public String toString() {
        return "Data(rawCameraMotion=" + this.rawCameraMotion + ", computedCameraMotion=" + this.computedCameraMotion + ", time=" + this.time + ", deviceInfo=" + this.deviceInfo + ")";
    }

    @Override
    public int hashCode() {
        // Builds ((raw*31 + computed)*31 + time)*31 + deviceInfo, so reordering these lines
        // changes every hash value.
        int result = this.rawCameraMotion.hashCode();
        result = result * 31 + this.computedCameraMotion.hashCode();
        result = result * 31 + this.time.hashCode();
        result = result * 31 + this.deviceInfo.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof LiveStreamData) {
                LiveStreamData other = (LiveStreamData)obj;
                // The four fields are compared in declaration order with Intrinsics.areEqual,
                // which defers to each nested type's equals. For example, two records that differ
                // only in tiltSenseAngle are unequal.
                if (Intrinsics.areEqual(this.rawCameraMotion, other.rawCameraMotion) && Intrinsics.areEqual(this.computedCameraMotion, other.computedCameraMotion) && Intrinsics.areEqual(this.time, other.time) && Intrinsics.areEqual(this.deviceInfo, other.deviceInfo)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    // seen is the bit mask of the fields present in the decoded input
    public LiveStreamData(final int seen, final RawCameraMotion rawCameraMotion, final ComputedCameraMotion computedCameraMotion, final Time time, final DeviceInfo deviceInfo, final SerializationConstructorMarker serializationConstructorMarker) {
        // Mask 15 means all four elements are required. seen = 7 (device info missing) gives 7 &
        // 15 = 7, so the check fails and the exception reports the absence through this
        // serializer's descriptor.
        if (15 != (seen & 15)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 15, LiveStreamData.LiveStreamDataSerializer.instance.getDescriptor());
        }
        this.rawCameraMotion = rawCameraMotion;
        this.computedCameraMotion = computedCameraMotion;
        this.time = time;
        this.deviceInfo = deviceInfo;
    }

    static {
        Companion = new Companion((DefaultConstructorMarker) null);
    }
}
