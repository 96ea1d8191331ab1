/*
 * Builds string-keyed parameter maps for authentication and device requests, and copies an
 * update's version, filename and size onto the matching product's latest release. All methods live
 * on the static Companion, so callers go through RequestParams.Companion. Each builder returns a
 * new HashMap that the caller owns.
 */
package api.request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.update.data.LatestRelease;
import app.update.data.Product;
import app.update.data.Update;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Holds methods related to request parameters
 */
public abstract class RequestParams {
    public static final RequestParamsCompanion Companion = new RequestParamsCompanion(null);
    public static final class RequestParamsCompanion {
        /**
         * Takes a marker argument that it ignores and delegates to the private constructor; the
         * static field above passes null for it.
         */
        public RequestParamsCompanion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        private RequestParamsCompanion() {}

        /**
         * When token or identifier is null, its key is left out rather than mapped to null.
         * product_revision is always present as an empty string, so with both arguments null the
         * map holds only that key.
         */
        public final Map<String, String> buildAuthParams(final String token, final String identifier) {
            Map<String, String> params = new HashMap<>();
            if (token != null) { params.put("token", token); }
            if (identifier != null) { params.put("identifier", identifier); }
            params.put("product_revision", "");
            return params;
        }
        public final Map<String, String> buildDeviceParams(
                                    final String productModel,
                                    final String serial,
                                    final String version,
                                    final String productRevision,
                                    final String product_rev,
                                    final String token) {
            // Unlike the auth builder, the first four values are put even when null, since HashMap
            // accepts null values; only token is skipped when null.
            Map<String, String> params = new HashMap<String, String>();
            params.put("product", productModel);
            params.put("serial", serial);
            params.put("version", version);
            params.put("user_lang", "");
            params.put("user_locale","");
            params.put("dev_mode", "");
            params.put("dev_role", "");
            params.put("update_revision", productRevision);
            params.put("ota", "1");
            if (token != null) { params.put("token", token); }
            return params;
        }
        /**
         * Finds the first product whose full-title value is the same object as the update's
         * product name (compared with ==, not equals), updates its release and stops. Later
         * matches are untouched, and an empty or unmatched list changes nothing.
         */
        public final void applyUpdate(List<Product> productList, Update update) {
            for (Product i : productList) {
                if (i.getFullTitleEnum() == update.getProductName()) {
                    // The release is fetched again and null-checked before each setter, so a
                    // matched product with no latest release is left unmodified.
                    LatestRelease rel = i.getLatestAvailableRelease();
                    if (rel != null) { rel.setVerNum(update.getVersion()); }
                    rel = i.getLatestAvailableRelease();
                    if (rel != null) { rel.setFilename(update.getUpdate()); }
                    rel = i.getLatestAvailableRelease();
                    if (rel != null) { rel.setFilesize(update.getFilesize()); }
                    break;
                }
            }
        }
    }
}
