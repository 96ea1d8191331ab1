/*
 * Routes analytics events and listener registrations through two swappable targets that start as
 * the constructor's placeholders and are replaced once the deferred connector arrives. When the
 * connector becomes available, the callback registers an AnalyticsEventListener and, on success,
 * swaps in a ListenerRegistry holding the queued listeners plus a TimedEventLogger. Callers keep
 * the lambdas from getEventLogger and getCrashlyticsListener, which read the volatile fields on
 * every call, so they follow the swap.
 */
package app.analytics;

import a6.DeferredComponent;

import android.os.Bundle;

import b5.AnalyticsConnector;

import h5.Logger;

import i5.ConnectorEventLogger;
import i5.EventLogger;
import i5.ListenerRegistry;
import i5.NoOpEventLogger;
import i5.TimedEventLogger;

import j5.AnalyticsListener;
import j5.ListenerSink;
import j5.NoOpListenerSink;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Bridge between Firebase Analytics and Crashlytics, allowing the collection of analytics events. */
public class AnalyticsBridge {

  /**
   * Listeners added while the sink is still a NoOpListenerSink, kept so they can be copied into
   * the registry when the connector arrives; guarded by this.
   */
  private final List<AnalyticsListener> pendingListeners;
  private final DeferredComponent analyticsConnectorDeferred;

  /**
   * Volatile because the connector callback may replace both fields from another thread while
   * logEvent and addListener read them; the writes happen inside synchronized(this).
   */
  private volatile ListenerSink crashlyticsListener;
  private volatile EventLogger eventLogger;

  public AnalyticsBridge(DeferredComponent analyticsConnectorDeferred) {
    this(analyticsConnectorDeferred, new NoOpListenerSink(), new NoOpEventLogger());
  }

  /**
   * Subscribes to the deferred {@link AnalyticsConnector}. Until it is available, listeners are
   * queued and events go to the given event logger.
   */
  public AnalyticsBridge(
          DeferredComponent analyticsConnectorDeferred,
          ListenerSink crashlyticsListener,
          EventLogger eventLogger) {
    this.analyticsConnectorDeferred = analyticsConnectorDeferred;
    this.crashlyticsListener = crashlyticsListener;
    this.pendingListeners = new ArrayList<>();
    this.eventLogger = eventLogger;
    // Called last so every field is set before the callback can read them.
    subscribeToConnector();
  }

  private void subscribeToConnector() {
    analyticsConnectorDeferred.onAvailable(provider -> {
      Logger.getInstance().info("AnalyticsConnector now available.");
      AnalyticsConnector analytics = (AnalyticsConnector) provider.get();
      ConnectorEventLogger connectorEventLogger = new ConnectorEventLogger(analytics);
      // Dispatches received analytics events to the listeners set below.
      AnalyticsEventListener eventListener = new AnalyticsEventListener();
      // A null handle means neither origin accepted the listener, so the placeholders stay in
      // place and events keep going to the initial logger.
      AnalyticsConnector.ConnectorHandle connectorHandle = registerWithConnector(analytics, eventListener);
      if (connectorHandle != null) {
        Logger.getInstance().info("Registered Firebase Analytics listener.");
        ListenerRegistry listener = new ListenerRegistry();
          // Wraps the connector logger with a 500 millisecond setting; it becomes both the new
          // event logger and the receiver of Crashlytics-origin events.
          TimedEventLogger timedEventLogger =
                  new TimedEventLogger(
                          connectorEventLogger, 500, TimeUnit.MILLISECONDS);
          // Shares the lock with addListener so no listener can be added to the placeholder
          // between the copy loop and the swap, where it would be lost.
          synchronized (this) {
            // Hand the listeners queued so far over to the registry.
            for (AnalyticsListener listener1 : pendingListeners) {
              listener.addListener(listener1);
            }
            eventListener.setDefaultListener(listener);
            eventListener.setCrashlyticsListener(timedEventLogger);
            this.crashlyticsListener = listener;
            this.eventLogger = timedEventLogger;
          }
      } else {
        Logger.getInstance()
                .warning(
                        "Could not register Firebase Analytics listener; a listener is already registered.");
      }
    });
  }

  /**
   * Registers the listener for the Crashlytics origin, falling back to the Crash origin.
   *
   * @return The ConnectorHandle for the registered listener or null if the listener was not
   *     registered.
   */
  private static AnalyticsConnector.ConnectorHandle registerWithConnector(AnalyticsConnector analyticsConnector,
                                                                          AnalyticsEventListener listener) {
    AnalyticsConnector.ConnectorHandle handle =
            analyticsConnector.registerListener("clx", listener);
    // The "crash" origin is tried only when "clx" returns null; a handle from that fallback is
    // still returned, after logging the update warning.
    if (handle == null) {
      Logger.getInstance()
              .info("Could not register AnalyticsConnectorListener with Crashlytics origin.");
      handle =
          analyticsConnector.registerListener(
              "crash", listener);
      if (handle != null) {
        Logger.getInstance().warning("A new version of the Google Analytics for Firebase SDK is now available. "
                + "For improved performance and compatibility with Crashlytics, please update to the latest "
                + "version.");
      }
    }
    return handle;
  }

  private void logEvent(String name, Bundle bundle) {
    eventLogger.logEvent(name, bundle);
  }

  public EventLogger getEventLogger() {
    return (name, bundle) -> logEvent(name, bundle);
  }

  private void addListener(AnalyticsListener listener) {
    synchronized (this) {
      // While the placeholder is in place, the listener is also queued, and the queue is what
      // reaches the registry later; after the swap it goes straight to the registry.
      if (crashlyticsListener instanceof NoOpListenerSink) {
        pendingListeners.add(listener);
      }
      crashlyticsListener.addListener(listener);
    }
  }

  public ListenerSink getCrashlyticsListener() {
    return listener -> addListener(listener);
  }
}
