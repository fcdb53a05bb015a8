package analytics.bridge;

import android.os.Bundle;

import logging.Logger;

import events.ConnectorEventLogger;
import events.EventLogger;
import events.ListenerDispatcher;
import events.NoOpEventLogger;
import events.TimeoutEventLogger;

import listeners.EventListener;
import listeners.ListenerRegistrar;
import listeners.NoOpListenerRegistrar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import inject.Deferred;
import inject.Provider;

import connector.AnalyticsConnector;

/**
 * Connects event logging and listener registration to the {@link AnalyticsConnector} once it becomes available.
 * Listeners registered before that are queued and handed over when the connector arrives.
 */
public class AnalyticsBridge {
  /**
   * Each listener handed over when the connector arrives is kept here until then; only
   * onConnectorAvailable uses it.
   */
  public final Deferred<AnalyticsConnector> connectorProvider;

  public volatile ListenerRegistrar listenerRegistry;

  /**
   * Guarded by this. Filled only while listenerRegistry is a NoOpListenerRegistrar, then copied
   * into the dispatcher once.
   */
  public final List<EventListener> pendingListeners;

  /**
   * Volatile because logEvent reads it without the lock. onConnectorAvailable replaces it at most
   * once per successful registration.
   */
  public volatile EventLogger eventSink;

  public AnalyticsBridge(Deferred<AnalyticsConnector> connectorProvider,
                         ListenerRegistrar listenerRegistry,
                         EventLogger eventLogger) {
    this.connectorProvider = connectorProvider;
    this.listenerRegistry = listenerRegistry;
    this.pendingListeners = new ArrayList<>();
    this.eventSink = eventLogger;
    subscribeToConnector();
  }

  /**
   * Creates an {@code AnalyticsBridge} with {@link NoOpListenerRegistrar} and {@link NoOpEventLogger}. The {@link
   * AnalyticsConnector} will be set when it becomes available.
   *
   * @param connectorProvider A provider for the {@link AnalyticsConnector}
   */
  public AnalyticsBridge(Deferred<AnalyticsConnector> connectorProvider) {
    this(connectorProvider, new NoOpListenerRegistrar(), new NoOpEventLogger());
  }

  /**
   * Shares the lock with the swap in onConnectorAvailable, so a listener either lands in
   * pendingListeners before they are copied or goes straight to the dispatcher afterwards. Only a
   * no-op registrar causes queueing; any other registrar given to the constructor receives the
   * listener directly and nothing is copied.
   */
  private void registerListener(EventListener eventListener) {
    synchronized (this) {
      // Keep listeners until the connector is available so they can be handed to the dispatcher.
      if (listenerRegistry instanceof NoOpListenerRegistrar) {
        pendingListeners.add(eventListener);
      }
      listenerRegistry.register(eventListener);
    }
  }

  private void onConnectorAvailable(Provider<AnalyticsConnector> connector) {
    Logger.getInstance().debug("AnalyticsConnector now available.");
    AnalyticsConnector analyticsConnector = connector.get();
    ConnectorEventLogger logger = new ConnectorEventLogger(analyticsConnector);
    ConnectorMessageListener messageListener = new ConnectorMessageListener();

    // If neither origin registers, the registrar and sink stay unchanged and listeners keep
    // queueing.
    AnalyticsConnector.Registration handle = registerCrashlyticsListener(analyticsConnector, messageListener);
    if (handle != null) {
      Logger.getInstance().debug("Registered Firebase Analytics listener.");
      // This dispatcher holds a strong reference to all of the listeners registered with it.
      ListenerDispatcher listenerDispatcher = new ListenerDispatcher();

      // Messages sent to Crashlytics over this pathway are time limited.
      TimeoutEventLogger crashOriginLogger =
          new TimeoutEventLogger(logger, 500, TimeUnit.MILLISECONDS);

      synchronized (this) {
        for (EventListener listener : pendingListeners) {
          listenerDispatcher.register(listener);
        }

        // The message listener is already registered with the connector. Until these setters run,
        // its sinks are null and sendEvent drops incoming messages.
        messageListener.setOtherSink(listenerDispatcher);
        messageListener.setCrashlyticsSink(crashOriginLogger);

        // From here on, registerListener stops queueing, since the registrar is no longer a
        // NoOpListenerRegistrar.
        listenerRegistry = listenerDispatcher;
        eventSink = crashOriginLogger;
      }
    } else {
      Logger.getInstance().warn(
          "Could not register Firebase Analytics listener; a listener is already registered.");
    }
  }

  /**
   * Registers a listener with a given {@code AnalyticsConnector}.
   *
   * <p>The listener is registered with the Crashlytics origin {@code "clx"}; if that fails, the {@code "crash"}
   * origin is tried. Returns {@code null} if neither registration succeeded.
   */
  public static AnalyticsConnector.Registration registerCrashlyticsListener(AnalyticsConnector connector, ConnectorMessageListener listener) {
    AnalyticsConnector.Registration handle =
        connector.register("clx", listener);
    if (handle == null) {
      Logger.getInstance().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
      handle = connector.register("crash", listener);
      if (handle != null) {
        Logger.getInstance().warn(
            "A new version of the Google Analytics for Firebase SDK is now available. For improved "
                + "performance and compatibility with Crashlytics, please update to the latest version.");
      }
    }
    return handle;
  }

  private void logEvent(String name, Bundle params) {
    eventSink.logEvent(name, params);
  }

  /**
   * Returns an {@link EventLogger} that forwards each event to the current event sink.
   */
  public EventLogger getEventLogger() {
    // The sink is read on every call, so a logger obtained before the connector arrives switches
    // to the time-limited logger without being fetched again.
    return this::logEvent;
  }

  /** Returns a {@link ListenerRegistrar} that registers listeners. */
  public ListenerRegistrar getListenerRegistrar() {
    return this::registerListener;
  }

  public final void subscribeToConnector() {
    connectorProvider.whenAvailable(this::onConnectorAvailable);
  }
}
