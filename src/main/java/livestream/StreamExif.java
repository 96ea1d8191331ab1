package livestream;

import e9.k_2;

import g9.f_2;

import h9.e_2;

import i9.b1_2;
import i9.c1_2;
import i9.m1_2;
import i9.q1_2;
import i9.x_2;

import t8.z_2;

public final class StreamExif {


    private final String version;

    private final LiveStreamData data;

    public final LiveStreamData getData() {
        return this.data;
    }

    public static final class Serializer implements x_2 {
        public static final Serializer instance = new Serializer();

        private static final c1_2 descriptor;

        static {
            c1_2 pluginGeneratedDescriptor = new c1_2("com.jalrerel.hqxlivestream.livestream.StreamExif", instance, 2);
            pluginGeneratedDescriptor.l("version", false);
            pluginGeneratedDescriptor.l("data", false);
            descriptor = pluginGeneratedDescriptor;
        }

        private Serializer() {
        }

        @Override
        public f_2 a() {
            return descriptor;
        }

        @Override
        public e9.b_2[] c() {
            return new e9.b_2[] {
                q1_2.a,
                LiveStreamData.LiveStreamDataSerializer.instance
            };
        }

        @Override
        public StreamExif e(e_2 decoder) {
            Object data;
            int seen;
            t8.r_2.f(decoder, "decoder");
            f_2 descriptor = a();
            h9.c_2 compositeDecoder = decoder.b(descriptor);
            String version = null;
            if (compositeDecoder.p()) {
                version = compositeDecoder.m(descriptor, 0);
                data = compositeDecoder.E(descriptor, 1, LiveStreamData.LiveStreamDataSerializer.instance, null);
                seen = 3;
            } else {
                data = null;
                seen = 0;
                boolean decoding = true;
                while (decoding) {
                    int index = compositeDecoder.A(descriptor);
                    if (index == -1) {
                        decoding = false;
                    } else if (index == 0) {
                        version = compositeDecoder.m(descriptor, 0);
                        seen |= 1;
                    } else {
                        if (index != 1) {
                            throw new e9.n_2(index);
                        }
                        data = compositeDecoder.E(descriptor, 1, LiveStreamData.LiveStreamDataSerializer.instance, data);
                        seen |= 2;
                    }
                }
            }
            compositeDecoder.d(descriptor);
            return new StreamExif(seen, version, (LiveStreamData) data, null);
        }

        public void serialize(h9.f_2 encoder, StreamExif value) {
            t8.r_2.f(encoder, "encoder");
            t8.r_2.f(value, "value");
            f_2 descriptor = a();
            h9.d_2 compositeEncoder = encoder.b(descriptor);
            StreamExif.writeSelf(value, compositeEncoder, descriptor);
            compositeEncoder.d(descriptor);
        }

        @Override
        public void b(h9.f_2 encoder, Object value) {
            serialize(encoder, (StreamExif) value);
        }

        @Override
        public e9.b_2[] d() {
            return x_2.a_2.a(this);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final e9.b_2 serializer() {
            return StreamExif.Serializer.instance;
        }

        public final StreamExif fromJson(String jsonString) {
            t8.r_2.f(jsonString, "jsonString");
            j9.a_2 json = j9.m_2.b(null, StreamExifJsonConfig.instance, 1, null);
            return (StreamExif) json.b(k_2.b(json.a(), z_2.h(StreamExif.class)), jsonString);
        }

        public Companion(t8.j_2 constructorMarker) {
            this();
        }
    }

    public StreamExif(int seen, String version, LiveStreamData liveStreamData, m1_2 serializationConstructorMarker) {
        if (3 != (seen & 3)) {
            b1_2.a(seen, 3, Serializer.instance.a());
        }
        this.version = version;
        this.data = liveStreamData;
    }

    public static final void writeSelf(StreamExif value, h9.d_2 output, f_2 serialDesc) {
        output.s(serialDesc, 0, value.version);
        output.i(serialDesc, 1, LiveStreamData.LiveStreamDataSerializer.instance, value.data);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StreamExif)) {
            return false;
        }
        StreamExif that = (StreamExif) other;
        return t8.r_2.a(this.version, that.version) && t8.r_2.a(this.data, that.data);
    }

    @Override
    public int hashCode() {
        return (this.version.hashCode() * 31) + this.data.hashCode();
    }

    @Override
    public String toString() {
        return "StreamExif(version=" + this.version + ", data=" + this.data + ")";
    }

    public static final Companion Companion = new Companion(null);
}
