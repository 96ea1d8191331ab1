/*
 * Holds one timestamp string and maps it to and from a kotlinx.serialization structure with a
 * single required element. The nested Serializer reads elements into a bitmask of which ones were
 * seen and passes it to the constructor, which throws when the timestamp bit is clear. On output,
 * write emits the timestamp inside a structure that Serializer.serialize opens and closes.
 * Companion.serializer hands out the shared Serializer instance.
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

public final class Time {
    public static final Companion Companion = new Companion(null);
    private final String timestamp;

    /**
     * Called by the deserializer with a bitmask where bit 1 means the timestamp element was
     * decoded; with seen 0, for example, throwMissingFieldException reports the absent element
     * against the descriptor, so construction stops before the field is assigned.
     */
    public Time(int seen, String timestamp, SerializationConstructorMarker serializationConstructorMarker) {
        // the timestamp field is required
        if (1 != (seen & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 1, Serializer.INSTANCE.getDescriptor());
        }
        this.timestamp = timestamp;
    }

    /**
     * Writes the timestamp as element 0 of the descriptor; it only emits the element, so the
     * caller must already have begun the structure and end it afterwards, as Serializer.serialize
     * does.
     */
    public static final void write(Time self, CompositeEncoder output, SerialDescriptor serialDesc) {
        output.encodeStringElement(serialDesc, 0, self.timestamp);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Time)) {
            return false;
        }
        Time other = (Time) o;
        if (!Intrinsics.areEqual(this.timestamp, other.timestamp)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only the timestamp, which matches equals comparing only that field.
        return this.timestamp.hashCode();
    }

    @Override
    public String toString() {
        return "Time(timestamp=" + this.timestamp + ')';
    }

    public static final class Serializer implements GeneratedSerializer {
        public static final Serializer INSTANCE = new Serializer();
        /**
         * Assigned once in the static block below, after INSTANCE exists, since the descriptor is
         * built with INSTANCE as its serializer.
         */
        private static final PluginGeneratedSerialDescriptor descriptor;

        private Serializer() {
        }

        @Override
        public KSerializer[] childSerializers() {
            return new KSerializer[]{StringSerializer.INSTANCE};
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        /**
         * In sequential mode the decoder promises the element in order, so the timestamp is read
         * directly and i stays 1 to mark it present; otherwise i first serves as the loop flag and
         * is then replaced by the bitmask of elements actually read.
         */
        @Override
        public Time deserialize(Decoder decoder) {
            String timestamp;
            SerialDescriptor desc = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(desc);
            boolean sequential = input.decodeSequentially();
            int i = 1;
            if (sequential) {
                timestamp = input.decodeStringElement(desc, 0);
            } else {
                String readTimestamp = null;
                int mask = 0;
                while (i != 0) {
                    int index = input.decodeElementIndex(desc);
                    // An index of -1 means the decoder has no more elements for this structure.
                    if (index == -1) {
                        i = 0;
                    } else if (index == 0) {
                        readTimestamp = input.decodeStringElement(desc, 0);
                        mask |= 1;
                    } else {
                        // Time has only element 0, so any other index ends decoding with an
                        // exception.
                        throw new UnknownFieldException(index);
                    }
                }
                // If the input held no timestamp the mask is still 0 here, and the constructor
                // call below throws.
                i = mask;
                timestamp = readTimestamp;
            }
            input.endStructure(desc);
            return new Time(i, timestamp, (SerializationConstructorMarker) null);
        }

        public void serialize(Encoder encoder, Time value) {
            SerialDescriptor desc = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            Time.write(value, output, desc);
            output.endStructure(desc);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (Time) value);
        }

        static {
            // One element, registered as not optional, so its absence counts as a missing field;
            // being added first gives it index 0, the index write and deserialize use.
            PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("com.jalrerel.hqxlivestream.livestream.Time", INSTANCE, 1);
            generatedDescriptor.addElement("timestamp", false);
            descriptor = generatedDescriptor;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final KSerializer serializer() {
            return Serializer.INSTANCE;
        }
    }
}
