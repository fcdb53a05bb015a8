package analytics.bridge;

import android.os.Bundle;

import logging.Logger;

import events.EventSink;

import java.util.Locale;

import connector.AnalyticsConnector;

/**
 * Routes analytics connector messages to the Crashlytics sink or to the other sink, depending on the event's origin.
 */
public class ConnectorMessageListener implements AnalyticsConnector.Listener {
  public EventSink otherSink;
  public EventSink crashlyticsSink;

  @Override
  public void onMessageReceived(int code, Bundle extras) {
    Logger.getInstance().info(
        String.format(
            Locale.US,
            "Analytics listener received message. ID: %d, Extras: %s", code, extras));

    // Extract name and params in order to decide between the dispatcher and Crashlytics directly.
    if (extras == null) { // Nothing to do.
      return;
    }

    final String name = extras.getString("name");
    if (name != null) {
      Bundle params = extras.getBundle("params");
      // A missing params bundle becomes empty, so dispatchEvent can read "_o" without a null
      // check.
      params = params == null ? new Bundle() : params;

      dispatchEvent(name, params);
    }
  }

  public final void dispatchEvent(String name, Bundle params) {
    // Only an "_o" exactly equal to "clx" selects the Crashlytics sink; a missing or different
    // origin goes to the other sink.
    EventSink sink =
        "clx".equals(
            params.getString("_o"))
            ? crashlyticsSink
            : otherSink;
    sendEvent(sink, name, params);
  }

  public static void sendEvent(EventSink sink, String name, Bundle params) {
    // Sinks stay null until the setters run, and events arriving earlier are dropped.
    if (sink == null) {
      return;
    }
    sink.send(name, params);
  }

  public void setOtherSink(EventSink otherSink) {
    this.otherSink = otherSink;
  }

  public void setCrashlyticsSink(EventSink crashlyticsSink) {
    this.crashlyticsSink = crashlyticsSink;
  }
}
