/*
 * Parses product-list JSON text into a ProductResponse, using a lenient Json instance that skips
 * unknown keys, and returns an empty response on any exception.
 */
package app.update.data;

import java.util.ArrayList;

import kotlin.Unit;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonBuilder;
import kotlinx.serialization.json.JsonKt;

public abstract class ProductParser {

    public static final ProductParserCompanion Companion = new ProductParserCompanion();

    public static final class ProductParserCompanion {
        private ProductParserCompanion() {}

        // Returns an empty response when the text can't be parsed.
        public final ProductResponse parse(String productResponseJsonString) {
            try {
                // A new Json is built on every call. Lenient mode accepts loosely formed JSON such
                // as unquoted strings, and keys with no matching element are skipped instead of
                // failing.
                Json json = JsonKt.Json(Json.Default, (JsonBuilder builder) -> {
                    builder.setLenient(true);
                    builder.setIgnoreUnknownKeys(true);
                    builder.setEncodeDefaults(true);
                    return Unit.INSTANCE;
                });
                return (ProductResponse) json.decodeFromString(ProductResponse.Companion.serializer(),
                        productResponseJsonString);
            } catch (Exception e) {
                return new ProductResponse(new ArrayList(0));
            }
        }
    }
}
