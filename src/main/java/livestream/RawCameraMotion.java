package livestream;

import g9.f_2;

import h9.e_2;

import i9.b1_2;
import i9.c1_2;
import i9.m1_2;
import i9.x_2;

public final class RawCameraMotion {
    private final double pitch;

    private final double roll;

    private final double yaw;

    public static final class Serializer implements x_2 {
        public static final Serializer instance = new Serializer();

        private static final c1_2 descriptor;

        static {
            c1_2 pluginGeneratedDescriptor = new c1_2("com.jalrerel.hqxlivestream.livestream.RawCameraMotion", instance, 3);
            pluginGeneratedDescriptor.l("pitch", false);
            pluginGeneratedDescriptor.l("roll", false);
            pluginGeneratedDescriptor.l("yaw", false);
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
            i9.s_2 doubleSerializer = i9.s_2.a;
            return new e9.b_2[] {
                doubleSerializer,
                doubleSerializer,
                doubleSerializer
            };
        }

        @Override
        public RawCameraMotion e(e_2 decoder) {
            t8.r_2.f(decoder, "decoder");
            f_2 descriptor = a();
            h9.c_2 compositeDecoder = decoder.b(descriptor);
            double pitch;
            double roll;
            double yaw;
            int seen;
            if (compositeDecoder.p()) {
                pitch = compositeDecoder.r(descriptor, 0);
                roll = compositeDecoder.r(descriptor, 1);
                yaw = compositeDecoder.r(descriptor, 2);
                seen = 7;
            } else {
                pitch = 0.0d;
                roll = 0.0d;
                yaw = 0.0d;
                seen = 0;
                boolean decoding = true;
                while (decoding) {
                    int index = compositeDecoder.A(descriptor);
                    if (index == -1) {
                        decoding = false;
                    } else if (index == 0) {
                        pitch = compositeDecoder.r(descriptor, 0);
                        seen |= 1;
                    } else if (index == 1) {
                        roll = compositeDecoder.r(descriptor, 1);
                        seen |= 2;
                    } else {
                        if (index != 2) {
                            throw new e9.n_2(index);
                        }
                        yaw = compositeDecoder.r(descriptor, 2);
                        seen |= 4;
                    }
                }
            }
            compositeDecoder.d(descriptor);
            return new RawCameraMotion(seen, pitch, roll, yaw, null);
        }

        public void serialize(h9.f_2 encoder, RawCameraMotion value) {
            t8.r_2.f(encoder, "encoder");
            t8.r_2.f(value, "value");
            f_2 descriptor = a();
            h9.d_2 compositeEncoder = encoder.b(descriptor);
            RawCameraMotion.writeSelf(value, compositeEncoder, descriptor);
            compositeEncoder.d(descriptor);
        }

        @Override
        public void b(h9.f_2 encoder, Object value) {
            serialize(encoder, (RawCameraMotion) value);
        }

        @Override
        public e9.b_2[] d() {
            return x_2.a_2.a(this);
        }
    }

    public static final class Companion {
        public Companion(t8.j_2 constructorMarker) {
            this();
        }

        private Companion() {
        }

        public final e9.b_2 serializer() {
            return RawCameraMotion.Serializer.instance;
        }
    }

    public RawCameraMotion(int seen, double pitch, double roll, double yaw, m1_2 serializationConstructorMarker) {
        if (7 != (seen & 7)) {
            b1_2.a(seen, 7, RawCameraMotion.Serializer.instance.a());
        }
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
    }

    public static final void writeSelf(RawCameraMotion value, h9.d_2 output, f_2 serialDesc) {
        output.h(serialDesc, 0, value.pitch);
        output.h(serialDesc, 1, value.roll);
        output.h(serialDesc, 2, value.yaw);
    }

    public final double getRoll() {
        return this.roll;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RawCameraMotion)) {
            return false;
        }
        RawCameraMotion that = (RawCameraMotion) other;
        return Double.compare(this.pitch, that.pitch) == 0 && Double.compare(this.roll, that.roll) == 0 && Double.compare(this.yaw, that.yaw) == 0;
    }

    @Override
    public int hashCode() {
        return (((Double.hashCode(this.pitch) * 31) + Double.hashCode(this.roll)) * 31) + Double.hashCode(this.yaw);
    }

    @Override
    public String toString() {
        return "RawCameraMotion(pitch=" + this.pitch + ", roll=" + this.roll + ", yaw=" + this.yaw + ")";
    }

    public static final Companion Companion = new Companion(null);
}
