/*
 * Enumerates monitor product models, each with a label, numeric code, display short name and
 * product id string, plus static helpers. parseModel normalizes free-form model text to a
 * constant. matchesModel compares names while treating the HQx Hub and CSx Via labels as one, and
 * the icon helpers use it to choose a drawable. Stored info per model is read from AppPreferences
 * by label. getDataVersion decides between the "v1" and "v7" formats, and getMonitorData and
 * fetchUpdateRevision read the info accordingly. getWidth and getHeight give a frame size per
 * model.
 */
package bluetooth.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import app.media.AppPreferences;

import com.bumptech.glide.Glide;
import com.jalrerel.hqxlivestream.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public enum ProductModel {
    CS65X("CS65x", 1, "CS65x", "160"),
    CS6X("CS6x", 2, "CS6x", "161"),
    CS6XPAK("CS6xPak", 3, "CS6xPak", "162"),
    CS120X("CS120x", 4, "CS120x", "163"),
    CS12X("CS12x", 5, "CS12x", "164"),
    CS150X("CS150x", 6, "CS150x", ""),
    CSXVIA("CSxVia", 7, "CSx Via", "103"),
    /**
     * Shares code 7 and product id with CSXVIA; fromCode(7) returns CSXVIA and toString prints the
     * CSXVIA label.
     */
    HQXHUB("HQxHub", 7, "HQx Hub", "103"),
    CS6XVERSA("CS6xVersa", 8, "CS6x Versa", "165"),
    CS65XR("CS65XR", 9, "CS65XR", "166"),
    UNKNOWN("Unknown", -1, "Unknown", "");



    private String label;
    private int code;
    private String shortName;
    private String productId;
    /**
     * Frame sizes: CS12X and CS65XR get 1024x768, and every other model gets 640x480.
     */
    private static int smallWidth = 640;
    private static int smallHeight = 480;
    private static int largeWidth = 1024;
    private static int largeHeight = 768;
    private static String logTag = "MonitorModel";

    ProductModel(String label, int code, String shortName, String productId) {
        this.label = label;
        this.code = code;
        this.shortName = shortName;
        this.productId = productId;
    }



    public String getShortName() {
        return shortName;
    }

    public static JSONObject getMonitorData(Context context, ProductModel model) {
        // Two stored strings keyed by the model label; if both are missing, an empty object is
        // returned.
        String cs6x = AppPreferences.getCs65xKey(context, model.label);
        String cs12x = AppPreferences.getKeyValue(context, model.label);
        if (cs6x == null && cs12x == null) {
            return new JSONObject();
        }
        String version = getDataVersion(context, model);
        // v1 parses the first string whole and v7 returns the "data" object of the second; any
        // parse failure or other version gives an empty object.
        switch (version) {
            case "v1": {
                try {
                    return new JSONObject(cs6x);
                } catch (Exception e) {
                    return new JSONObject();
                }
            }
            case "v7":
                try {
                    return new JSONObject(cs12x).getJSONObject("data");
                } catch (Exception e) {
                    return new JSONObject();
                }
            default:
                return new JSONObject();
        }
    }

    public static Drawable getIconDrawable(Context context, String model) {
        model = model.trim();
        // Checks run in order and the first match wins; an unmatched name falls through to the
        // generic outline drawable.
        if (matchesModel(model, CS65X.toString())) {
            return context.getResources().getDrawable(R.drawable.cs65x);
        } else if (matchesModel(model, CS12X.toString())) {
            return context.getResources().getDrawable(R.drawable.cs12x);
        } else if (matchesModel(model, CS6XPAK.toString())) {
            return context.getResources().getDrawable(R.drawable.cs6xpak);
        } else if (matchesModel(model, CS6X.toString())) {
            return context.getResources().getDrawable(R.drawable.cs6x);
        } else if (matchesModel(model, CS6XVERSA.toString())) {
            return context.getResources().getDrawable(R.drawable.cs6x_versa);
        } else if (matchesModel(model, CSXVIA.toString())) {
            return context.getResources().getDrawable(R.drawable.hqxhub);
        } else if (matchesModel(model, CS65XR.toString())) {
            return context.getResources().getDrawable(R.drawable.cs65xr);
        } else {
            return context.getResources().getDrawable(R.drawable.product_outline_12x);
        }
    }

    public static ProductModel parseModel(String modelString) {

        // Lowercases first so the lowercase removals match. Examples: "CS6x_SW_ONLY" becomes
        // "cs6x" and then CS6X; "HQx Hub" becomes HQXHUB; "CSx Via" becomes CSXVIA. A result that
        // is no constant name makes valueOf throw and returns UNKNOWN, but a null argument throws
        // before the try.
        modelString = modelString.toLowerCase(Locale.ROOT)
                .replace("software only update", "")
                .replace("_sw_only", "")
                .replace("_", "")
                .replace(" ", "");


        try {
            return ProductModel.valueOf(modelString.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            return UNKNOWN;
        }
    }

    public static String getDataVersion(Context context, ProductModel model) {
        // A missing string returns "{}", which matches neither "v1" nor "v7" in the callers'
        // switches. Text that fails to parse or lacks "data" makes getJSONObject throw, which
        // gives "v1".
        String cs12x = AppPreferences.getKeyValue(context, model.label);
        if (cs12x == null) {
            return "{}";
        }
        try {
            JSONObject json = new JSONObject(cs12x);
            if (json.getJSONObject("data") != null) {
                return "v7";
            } else {
                return "v1";
            }
        } catch (JSONException e) {
            Log.e(logTag, "No data found");
            return "v1";
        }
    }

    public static ProductModel fromCode(int code) {
        // Code 7 maps only to CSXVIA, and unlisted codes give UNKNOWN.
        switch (code) {
            case 1:
                return CS65X;
            case 2:
                return CS6X;
            case 3:
                return CS6XPAK;
            case 4:
                return CS120X;
            case 5:
                return CS12X;
            case 6:
                return CS150X;
            case 7:
                return CSXVIA;
            case 8:
                return CS6XVERSA;
            case 9:
                return CS65XR;
            default:
                return UNKNOWN;
        }
    }

    public static String getSerialNumber(Context context, String json) {
        try {
            JSONObject json2 = new JSONObject(json);
            // Accepts both formats by reading "serialNumber" from the "data" object when present
            // and from the top level otherwise; a failure gives the empty string.
            JSONObject data = json2.optJSONObject("data");
            if (data == null) data = json2;
            return data.getString("serialNumber");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getHeight(ProductModel model) {

        if (model.equals(ProductModel.CS12X) || model.equals(ProductModel.CS65XR)) {
            return largeHeight;
        }

        return smallHeight;
    }

    public static int getWidth(ProductModel model) {

        if (model.equals(ProductModel.CS12X) || model.equals(ProductModel.CS65XR)) {
            return largeWidth;
        }

        return smallWidth;
    }

    public static String getUpdateRevision(Context context, String serialNumber) {
        // The string is run through parseModel to choose which stored model info to read.
        return fetchUpdateRevision(context, ProductModel.parseModel(serialNumber));
    }

    private static String fetchUpdateRevision(Context context, ProductModel model) {
        // Only v7 data carries a revision; a missing "updateRevision" key gives the empty string.
        switch (getDataVersion(context, model)) {
            case "v1":
                return "";
            case "v7":
                JSONObject info = getMonitorData(context, model);
                try {
                    return Integer.toString(info.getInt("updateRevision"));
                } catch (JSONException e) {
                    return "";
                }
            default:
                return "";
        }
    }

    // Compares model names ignoring spaces and case; HQx Hub counts as CSx Via
    public static boolean matchesModel(String modelString, String model) {
        // Uses the default-locale toLowerCase after removing spaces. Example: "HQx Hub" and "CSx
        // Via" both become "csxvia", so they match.
        modelString = modelString.replace(" ", "").toLowerCase();
        if (modelString.equals(HQXHUB.label.toLowerCase())) {
            modelString = CSXVIA.label.toLowerCase();
        }
        model = model.replace(" ", "").toLowerCase();
        if (model.equals(HQXHUB.label.toLowerCase())) {
            model = CSXVIA.label.toLowerCase();
        }
        if (!modelString.equals(model)) {
            return false;
        }
        return true;
    }

    public static void loadImage(ImageView view, String model) {
        model = model.trim();
        int resourceId = -1;
        if (matchesModel(model, CS65X.toString())) {
            resourceId = R.drawable.cs65x;
        } else if (matchesModel(model, CS12X.toString())) {
            resourceId = R.drawable.cs12x;
        } else if (matchesModel(model, CS6XPAK.toString())) {
            resourceId = R.drawable.cs6xpak;
        } else if (matchesModel(model, CS6X.toString())) {
            resourceId = R.drawable.cs6x;
        } else if (matchesModel(model, CS6XVERSA.toString())) {
            resourceId = R.drawable.cs6x_versa;
        } else if (matchesModel(model, CSXVIA.toString())) {
            resourceId = R.drawable.hqxhub;
        } else if (matchesModel(model, CS65XR.toString())) {
            resourceId = R.drawable.cs65xr;
        } else {
            resourceId = R.drawable.product_outline_12x;
        }
        if (resourceId != -1) {
            // Glide binds the load to the view and places the drawable into it.
            Glide.with(view).load(resourceId).into(view);
        }
    }

    @Override
    public String toString() {
        String latestName = label;
        // HQXHUB reports the CSXVIA label, so the icon helpers that compare against toString()
        // resolve both to the hqxhub drawable.
        if (latestName.equals(ProductModel.HQXHUB.label)) {
            return ProductModel.CSXVIA.label;
        }
        return latestName;
    }
}
