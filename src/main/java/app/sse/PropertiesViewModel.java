package app.sse;

import androidx.lifecycle.i0_2;
import androidx.lifecycle.t_2;

import app.reel.Capture;

import text.Strings;

public final class PropertiesViewModel extends i0_2 {
    private final t_2 properties;

    public PropertiesViewModel() {
        this.properties = new t_2();
    }

    /**
     * Other headers are ignored. Only a Capture.PropertiesChanged header has its body parsed into
     * a Capture and pushed to properties.
     */
    public final void handleEvent(final String header, final String body) {
        if (Strings.contains(header, "Capture.PropertiesChanged", false, 2, (Object)null)) {
            final Capture instance = Capture.Companion.fromJson(body);
            this.properties.n(instance);
        }
    }

    public final t_2 getProperties() {
        return this.properties;
    }
}
