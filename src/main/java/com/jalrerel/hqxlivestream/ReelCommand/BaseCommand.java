/*
 * Abstract base for device commands: it keeps the Context, a label and a version string that each
 * subclass sets from its defaultVersion, and leaves execute to send the request. Static helpers
 * nest one Bundle inside another under "Key_Bundle".
 */
package com.jalrerel.hqxlivestream.ReelCommand;

import android.content.Context;
import android.os.Bundle;

public abstract class BaseCommand extends NativeInterface {
    private Context context;
    private String label;
    protected String version;

    public BaseCommand(final Context context) {
        this.context = context;
    }

    protected abstract void execute(final String url, final int method, final Bundle bundle);

    public static Bundle wrapBundle(Bundle bundle) {
        Bundle wrapper = new Bundle();
        wrapper.putBundle("Key_Bundle", bundle);

        return wrapper;
    }

    public static Bundle attachBundle(Bundle wrapper, Bundle bundle) {
        wrapper.putBundle("Key_Bundle", bundle);
        return wrapper;
    }

    /**
     * Returns null when no bundle was nested under the key.
     */
    public static Bundle unwrapBundle(Bundle wrapper) {
        return wrapper.getBundle("Key_Bundle");
    }

    public Context getContext() {
        return context;
    }

    public String getLabel() {
        if (label == null) return "";
        return label;
    }

    protected final String getVersion() {
        return version;
    }

    /**
     * Maps "v2" through "v7" onto 2 through 7; anything else, such as "v1" or "v8", gives 1, and a
     * null string throws from the switch.
     */
    protected int parseVersion(String version) {
        switch (version) {
            case "v2":
                return 2;
            case "v3":
                return 3;
            case "v4":
                return 4;
            case "v5":
                return 5;
            case "v6":
                return 6;
            case "v7":
                return 7;
            default:
                return 1;
        }
    }
}
