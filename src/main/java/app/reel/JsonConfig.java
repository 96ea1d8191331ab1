/*
 * Settings applied when building the Json instance: lenient input syntax, and unknown keys skipped
 * instead of rejected.
 */
package app.reel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kotlinx.serialization.json.JsonBuilder;

// Builder block for the Json instance used by Capture.Companion.fromJson.
final class JsonConfig extends Lambda implements Function1 {

    public static final JsonConfig INSTANCE = new JsonConfig();

    public final void configure(JsonBuilder $this$Json) {
        $this$Json.setLenient(true);
        $this$Json.setIgnoreUnknownKeys(true);
    }

    JsonConfig() {
        super(1);
    }

    @Override
    public Object invoke(Object builder) {
        // Returning Unit satisfies the Function1 contract of a builder block.
        this.configure((JsonBuilder) builder);
        return Unit.INSTANCE;
    }
}
