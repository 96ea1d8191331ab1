package app.analytics;

import android.os.Bundle;

import b5.AnalyticsConnector;

import h5.Logger;

import i5.BridgeEventListener;

import java.util.Locale;

/**
 * A listener for Firebase Analytics events.
 *
 * <p>Events whose origin is Crashlytics go to the Crashlytics listener, all other events go to
 * the default listener.
 */
class AnalyticsEventListener implements AnalyticsConnector.AnalyticsConnectorListener {

  /**
   * Both listeners start null. Events that arrive before the setters run are dropped by
   * forwardEvent.
   */
  private BridgeEventListener crashlyticsListener;
  private BridgeEventListener defaultListener;

  /**
   * Event handler when a message is received from the Google Analytics for Firebase SDK.
   *
   * @param resultCode The message ID
   * @param eventBundle A Bundle containing specifics about the message, including string name of
   *     event.
   */
  @Override
  public void onMessage(int resultCode, Bundle eventBundle) {
    // Every message is logged, including ones with a null bundle, before any filtering.
    Logger.getInstance().debug(String.format(Locale.US,
            "Analytics listener received message. " + "ID: %d, Extras: %s", resultCode, eventBundle));
    // Messages without a bundle or a "name" are ignored. A missing "params" becomes an empty
    // Bundle so dispatchEvent can still read "_o".
    if (eventBundle == null) {
      return;
    }
    String name = eventBundle.getString("name");
    if (name != null) {
      Bundle params = eventBundle.getBundle("params");
      if (params == null) {
        params = new Bundle();
      }
      dispatchEvent(name, params);
    }
  }

  /**
   * Dispatch events from {@link AnalyticsConnector} to the correct destination based upon the
   * origin field in the params {@link Bundle}.
   *
   * @param name name of the dispatched event.
   * @param params params from the dispatched event.
   */
  private void dispatchEvent(String name, Bundle params) {
    String eventOrigin = params.getString("_o");
    BridgeEventListener destination;
    // Calling equals on the literal tolerates a null origin, so an event without "_o" goes to the
    // default listener.
    if ("clx".equals(eventOrigin)) {
      destination = crashlyticsListener;
    } else {
      destination = defaultListener;
    }
    forwardEvent(destination, name, params);
  }

  /** Forwards the event to the receiver, if there is one. */
  private static void forwardEvent(
          BridgeEventListener receiver, String name, Bundle params) {
    if (receiver == null) {
      return;
    }
    receiver.onEvent(name, params);
  }

  /**
   * @param listener The listener to receive non-Crashlytics originated
   *     messages.
   */
  public void setDefaultListener(BridgeEventListener listener) {
    this.defaultListener = listener;
  }

  /**
   * @param listener The listener to receive Crashlytics originated messages.
   */
  public void setCrashlyticsListener(BridgeEventListener listener) {
    this.crashlyticsListener = listener;
  }
}
