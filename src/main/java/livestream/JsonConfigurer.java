/*
 * Adjusts a kotlinx.serialization JsonBuilder so the resulting Json parses leniently and skips
 * unknown keys; invoke casts its single argument to JsonBuilder, runs configure and returns Unit.
 */
package livestream;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlinx.serialization.json.JsonBuilder;

final class JsonConfigurer extends Lambda implements Function1 {
    public static final JsonConfigurer INSTANCE = new JsonConfigurer();

    JsonConfigurer() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        configure((JsonBuilder) obj);
        return Unit.INSTANCE;
    }

    public final void configure(JsonBuilder $this$Json) {
        $this$Json.setLenient(true);
        $this$Json.setIgnoreUnknownKeys(true);
    }
}
