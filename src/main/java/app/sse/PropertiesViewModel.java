/*
 * Holds the latest Capture properties for observers: handleEvent filters server events by header
 * and posts the parsed body to LiveData.
 */
package app.sse;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.reel.Capture;

import kotlin.text.StringsKt;

public final class PropertiesViewModel extends ViewModel {
    private final MutableLiveData properties;

    public PropertiesViewModel() {
        this.properties = new MutableLiveData();
    }

    public final void handleEvent(final String header, final String body) {
        // The header may contain this text anywhere and the match is case-sensitive; any other
        // event is dropped.
        if (StringsKt.contains(header, "Capture.PropertiesChanged", false)) {
            final Capture instance = Capture.Companion.fromJson(body);
            // postValue allows calls from a background thread.
            this.properties.postValue(instance);
        }
    }

    public final MutableLiveData getProperties() {
        return this.properties;
    }
}
