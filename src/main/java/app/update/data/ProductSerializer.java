/*
 * Converts Product values to and from JSON by hand instead of through an index-driven decoder.
 * deserialize needs a JsonDecoder: it takes the whole entry as a JsonObject, reads six string
 * fields with getString and two release objects with getRelease, and builds the Product. serialize
 * writes seven elements that match the descriptor built in the static block. Missing string keys
 * and missing or broken release objects do not fail decoding, while a non-object product or a
 * non-primitive string field throws.
 */
package app.update.data;

import kotlin.Unit;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonBuilder;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

public final class ProductSerializer implements KSerializer<Product> {

    public static final ProductSerializer INSTANCE = new ProductSerializer();
    private static final PluginGeneratedSerialDescriptor descriptor;

    static {
        // The descriptor has seven elements in the order serialize writes them.
        // latest_available_release has no element here, so it is read by deserialize but not
        // written.
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor(
                "com.jalrerel.hqxlivestream.CSUpdate.Update.data.Product", null, 7);
        serialDescriptor.addElement("name", false);
        serialDescriptor.addElement("full_title", false);
        serialDescriptor.addElement("model", false);
        serialDescriptor.addElement("image", false);
        serialDescriptor.addElement("url", false);
        serialDescriptor.addElement("sw_ver", false);
        serialDescriptor.addElement("latest_public_release", false);
        descriptor = serialDescriptor;
    }

    private ProductSerializer() {}

    // A missing or unreadable release becomes an empty one.
    private final LatestRelease getRelease(JsonObject json, String key) {
        JsonElement element = json.get(key);
        if (element == null) {
            return new LatestRelease("", "", "", "", "", "", "", "");
        }
        try {
            // Each release read builds its own Json, with the same lenient, unknown-key-skipping
            // settings as ProductParser.
            Json parser = JsonKt.Json(Json.Default, (JsonBuilder builder) -> {
                builder.setLenient(true);
                builder.setIgnoreUnknownKeys(true);
                builder.setEncodeDefaults(true);
                return Unit.INSTANCE;
            });
            // Turns the element back into text and decodes it as a LatestRelease. getJsonObject throws
            // when the value is not an object, and that error is caught below like a parse
            // failure.
            return (LatestRelease) parser.decodeFromString(LatestRelease.Companion.serializer(),
                    JsonElementKt.getJsonObject(element).toString());
        } catch (Exception e) {
            return new LatestRelease("", "", "", "", "", "", "", "");
        }
    }

    @Override
    public Product deserialize(Decoder decoder) {
        // The cast assumes a JSON decoder, and any other decoder type fails with
        // ClassCastException. getJsonObject throws if the entry is not an object, and that error
        // propagates out of the list decode.
        JsonObject json = JsonElementKt.getJsonObject(((JsonDecoder) decoder).decodeJsonElement());
        String name = getString(json, "name");
        String fullTitle = getString(json, "full_title");
        String model = getString(json, "model");
        String image = getString(json, "image");
        String url = getString(json, "url");
        String swVer = getString(json, "sw_ver");
        // Each release falls back to an all-empty LatestRelease on its own, so one bad release
        // does not affect the other release or the strings.
        LatestRelease latestAvailableRelease = getRelease(json, "latest_available_release");
        LatestRelease latestPublicRelease = getRelease(json, "latest_public_release");
        return new Product(name, fullTitle, model, image, url, swVer, latestAvailableRelease, latestPublicRelease);
    }

    @Override
    public void serialize(Encoder encoder, Product value) {
        SerialDescriptor serialDescriptor = getDescriptor();
        CompositeEncoder output = encoder.beginStructure(serialDescriptor);
        // Indices must follow the descriptor order. The first five fields are written as non-null
        // strings, while sw_ver and the public release go through the nullable path.
        output.encodeStringElement(serialDescriptor, 0, value.getName());
        output.encodeStringElement(serialDescriptor, 1, value.getFullTitle());
        output.encodeStringElement(serialDescriptor, 2, value.getModel());
        output.encodeStringElement(serialDescriptor, 3, value.getImage());
        output.encodeStringElement(serialDescriptor, 4, value.getUrl());
        output.encodeNullableSerializableElement(serialDescriptor, 5, StringSerializer.INSTANCE, value.getSwVer());
        output.encodeNullableSerializableElement(serialDescriptor, 6, LatestRelease.LatestReleaseSerializer.INSTANCE,
                value.getLatestPublicRelease());
        output.endStructure(serialDescriptor);
    }

    // A missing value comes back as the text "null".
    private final String getString(JsonObject json, String key) {
        JsonElement element = json.get(key);
        JsonPrimitive primitive;
        String content;
        // A JSON null is a JsonPrimitive whose content is "null", so it yields the same text as an
        // absent key. A number such as 3 yields "3". An object or array value makes
        // getJsonPrimitive throw.
        if (element != null && (primitive = JsonElementKt.getJsonPrimitive(element)) != null) {
            content = primitive.getContent();
        } else {
            content = null;
        }
        return String.valueOf(content);
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
