/*
 * Lets feature code read one event type's listeners by plugin package and remove a batch of
 * listeners in one call.
 */
package gos;

import com.samsung.gamelab.IGameLabEventListener;

import java.util.List;
import java.util.Map;

/**
 * The listeners registered for one event type, keyed by plugin package. The features send their
 * events through it and drop listeners whose plugin died.
 */
public interface EventListenerView {
    Map<String, IGameLabEventListener> getListeners();

    void removeListeners(List<IGameLabEventListener> listeners);
}
