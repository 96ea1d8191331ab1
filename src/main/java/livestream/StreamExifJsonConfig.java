package livestream;

import h8.y_2;

final class StreamExifJsonConfig extends t8.s_2 implements s8.l_2 {
    public static final StreamExifJsonConfig instance = new StreamExifJsonConfig();

    StreamExifJsonConfig() {
        super(1);
    }

    public final void configure(j9.d_2 $this$Json) {
        t8.r_2.f($this$Json, "$this$Json");
        $this$Json.e(true);
    }

    @Override // s8.l_2
    public Object g(Object p1) {
        configure((j9.d_2) p1);
        return y_2.a;
    }
}
