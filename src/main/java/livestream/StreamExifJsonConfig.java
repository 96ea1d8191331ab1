/*
 * A Kotlin Function1 lambda that StreamExif.fromJson passes to the Json builder. It turns on
 * ignoreUnknownKeys, so metadata keys absent from the descriptors are skipped instead of failing
 * the decode.
 */
package livestream;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlinx.serialization.json.JsonBuilder;

final class StreamExifJsonConfig extends Lambda implements Function1 {
    public static final StreamExifJsonConfig instance = new StreamExifJsonConfig();

    StreamExifJsonConfig() {
        super(1);
    }

    public final void configure(JsonBuilder $this$Json) {
        Intrinsics.checkNotNullParameter($this$Json, "$this$Json");
        $this$Json.setIgnoreUnknownKeys(true);
    }

    @Override // Function1
    public Object invoke(Object p1) {
        configure((JsonBuilder) p1);
        return Unit.INSTANCE;
    }
}
