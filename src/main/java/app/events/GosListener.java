/*
 * Reports the outcome of a service bind: success, failure, a dropped connection, or a fatal error
 * with its message.
 */
package app.events;

/**
 * Callbacks of a {@link gos.GosServiceManager} bind. Written in Java so that Kotlin implementers
 * may take the error message as String or String?.
 */
public interface GosListener {
    void onBindSuccess();

    void onBindFail();

    void onBindDisconnect();

    void onCriticalError(String message);
}
