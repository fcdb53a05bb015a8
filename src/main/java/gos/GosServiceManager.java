/*
 * Keeps one shared binding to the GOS system service and turns its JSON request interface into
 * typed calls. bindGosService starts the bind and tracks it in bindState (0 unbound, 2 bind in
 * flight, 1 connected). The ServiceConnection callbacks move that state and fan results out to the
 * registered GosListener set. Once connected, the service is asked to register. After that,
 * callers use requestWithJson, requestData and the set and subscribe methods, each of which first
 * checks isBound and, if unbound, starts a listener-less bind and returns an empty result instead
 * of waiting. Bind, request and connection-callback code all synchronize on the instance, so those
 * steps never interleave.
 */
package gos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import app.events.GosListener;

import com.samsung.android.game.gos.IGosService;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class GosServiceManager {
    /**
     * Remote interface set on connect; it is not cleared on unbind or disconnect, which is why
     * isBound also checks bindState.
     */
    public IGosService gosService;
    /**
     * Copy-on-write set: each notify loop walks a snapshot, so removing a listener inside the loop
     * is allowed, and a listener already present is not added again.
     */
    public final Set<GosListener> listeners = new CopyOnWriteArraySet<>();
    private static final String TAG = "ObreVia-GppManager";
    /**
     * 0 means unbound, 2 means a bindService call is in flight, and 1 means connected; only
     * onServiceConnected sets 1.
     */
    public final AtomicInteger bindState = new AtomicInteger(0);
    private static final String INTENT_ACTION_NAME_GOS_EVENT = "com.samsung.android.game.action.GOS.COMMON_EVENT";
    /**
     * Set once by getInstance under the class lock; volatile so other threads see a fully built
     * instance.
     */
    public static volatile GosServiceManager instance;
    private static final String EVENT_GAME_PAUSED = "GAME_PAUSED";
    private static final String EVENT_GAME_RESUMED = "GAME_RESUMED";
    private static final String EVENT_MONITORED_APP_INSTALLED = "MONITORED_APP_INSTALLED";
    private static final String EVENT_MONITORED_APP_UNINSTALLED = "MONITORED_APP_UNINSTALLED";
    private static final String EVENT_GAME_SCENE_CHANGED = "GAME_SCENE_CHANGED";
    /**
     * The connection that last reached onServiceConnected, kept so unbindGosService can release
     * it; null when none is held.
     */
    public ServiceConnection serviceConnection;
    /**
     * Context from the first getInstance call; the rebind paths in the request methods bind
     * through it.
     */
    public Context context;

    /**
     * Runs on service disconnect. A listener whose callback throws is dropped, so it gets no
     * further callbacks, while the remaining listeners are still told.
     */
    public final void notifyDisconnected() {
        for (GosListener listener : listeners) {
            if (listener != null) {
                try {
                    listener.onBindDisconnect();
                } catch (Exception e) {
                    Log.e(TAG, "sendCallbackDisconnect: ", e);
                    unregisterListener(listener);
                }
            }
        }
    }

    /**
     * Same drop-on-exception pattern, used when bindService returns false or throws
     * SecurityException.
     */
    public final void notifyBindFailed() {
        for (GosListener listener : listeners) {
            if (listener != null) {
                try {
                    listener.onBindFail();
                } catch (Exception e) {
                    Log.e(TAG, "sendCallbackBindFail: ", e);
                    unregisterListener(listener);
                }
            }
        }
    }

    /**
     * Reaches every listener registered so far; a listener added later while connected is answered
     * directly by bindGosService instead.
     */
    public final void notifyBindSuccess() {
        for (GosListener listener : listeners) {
            if (listener != null) {
                try {
                    listener.onBindSuccess();
                } catch (Exception e) {
                    Log.e(TAG, "sendCallbackBindSuccess: ", e);
                    unregisterListener(listener);
                }
            }
        }
    }

    /**
     * Null is ignored; removing a listener not in the set leaves it unchanged and logs removed:
     * false.
     */
    public void unregisterListener(GosListener listener) {
        if (listener == null) return;
        int oldSize = listeners.size();
        boolean result = listeners.remove(listener);
        int newSize = listeners.size();
        Log.d(TAG, "unRegisterListener: " + listener + " size: " + oldSize + " newSize: " + newSize + " removed: " + result);
    }

    public GosServiceManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking: only the first call builds the instance, and the context passed to
     * any later call is ignored.
     */
    public static GosServiceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (GosServiceManager.class) {
                if (instance == null) {
                    instance = new GosServiceManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Plain bind that does not start a second attempt while one is already in flight.
     */
    public synchronized void bind(Context appContext, GosListener gosListener) {
        bindGosService(appContext, gosListener, false);
    }

    public synchronized void bindGosService(Context appContext, GosListener gosListener, boolean forceBind) {
        Log.d(TAG, "bindService " + bindState + " listener size " + listeners.size() + " new " + gosListener + ", forceBind=" + forceBind);

        // Only state 1 counts as connected; state 2 falls through so the listener is queued for
        // the pending result.
        boolean isConnected = bindState.get() == 1;

        if (isConnected) {
            //connected already, notify listener
            if (gosListener != null) {
                // When already connected, the listener is added first and then answered at once,
                // so a listener that removes itself in onBindSuccess stays removed.
                //register listener
                listeners.add(gosListener);
                Log.d(TAG, "bindService: adding connected " + gosListener + " size: " + listeners.size());
                gosListener.onBindSuccess();
            }
            return;
        }

        //register listener if not bound, so that they get results after calling bind
        if (gosListener != null) {
            Log.d(TAG, "bindService: adding " + gosListener + " size: " + listeners.size());
            listeners.add(gosListener);
        }

        // With a bind in flight the new listener just waits for that result; forceBind starts
        // another bindService anyway.
        if (bindState.get() == 2 && !forceBind) {
            //in progress
            return;
        }

        // Only the listener of the call that created this connection receives
        // onCriticalError("GOS Lite").
        GosListener listener = gosListener;

        // Each bind attempt gets its own connection object; the one that connects is saved in
        // serviceConnection for a later unbind.
        ServiceConnection mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                synchronized (GosServiceManager.this) {
                    Log.i(TAG, "onServiceConnected ");
                    // State and service are both set before notifyBindSuccess, so a listener that
                    // calls isBound from onBindSuccess sees true.
                    bindState.set(1);
                    gosService = IGosService.Stub.asInterface(service);
                    serviceConnection = this;
                    notifyBindSuccess();
                    // Listeners hear of success before registration runs. If the register request
                    // fails, the binding is dropped and only this bind's own listener gets
                    // onCriticalError. registerGos goes through the synchronized requestWithJson,
                    // which re-enters the monitor this thread already holds.
                    boolean isRegister = registerGos();
                    if (!isRegister && isBound()) {
                        unbindGosService(context);
                        if (listener != null) {
                            listener.onCriticalError("GOS Lite");
                        }
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                synchronized (GosServiceManager.this) {
                    Log.i(TAG, "onGOSServiceDisconnected ");
                    // State returns to 0 so the next request starts a rebind; gosService keeps its
                    // old reference.
                    bindState.set(0);
                    serviceConnection = null;
                    notifyDisconnected();
                }
            }
        };

        // Explicit intent: the action is the interface name and the package names the one service
        // app.
        Intent intent = new Intent(IGosService.class.getName());
        intent.setPackage("com.samsung.android.game.gos");

        boolean isBound = false;
        try {
            // Set before bindService so that, once the monitor is released, a second caller sees a
            // bind in flight; the connection callbacks wait on the same monitor, so they cannot
            // run before this method returns.
            bindState.set(2);
            isBound = appContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            if (!isBound) {
                // Resets only from 2. A false return (no such service) fails the bind, as the
                // SecurityException path does.
                bindState.compareAndSet(2, 0);
                notifyBindFailed();
            }
        } catch (SecurityException e) {
            // A caller without permission to bind lands here; state resets to 0 and every
            // listener, including the one just added, is told the bind failed.
            Log.e(TAG, e.getMessage());
            bindState.set(0);
            notifyBindFailed();
        }
        Log.i(TAG, "bindGOSService() isBindSuccess : " + isBound);
    }

    /**
     * Needs both a service reference and state 1; after unbind or disconnect the state alone makes
     * this false.
     */
    public synchronized boolean isBound() {
        Log.d(TAG, "isBound: " + bindState);
        if (gosService != null && bindState.get() == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends perf_data_register and reads successful. Any failure gives false, including the {}
     * that requestWithJson returns when unbound. Example: {"successful":true} gives true, {} gives
     * false.
     */
    public final boolean registerGos() {
        boolean isSuccess = false;

        try {
            String response = requestWithJson("perf_data_register", null);
            isSuccess = new JSONObject(response).optBoolean("successful");
            Log.d(TAG, "GOS register response = " + response + ", isSuccess=" + isSuccess);
        } catch (Exception e) {
            Log.e(TAG, "GOS register", e);
        }
        return isSuccess;
    }

    /**
     * Returns {} when unbound, on any remote error, or after a dead object. The dead-object case
     * also unbinds and starts a fresh bind with no listener. A null reply from the service is
     * passed through unchanged.
     */
    public synchronized String requestWithJson(String gos_command, String requestContent) {

        if (!isBound()) {
            Log.e(TAG, "requestWithJson unbound!");
            // Starts a bind with no listener and answers at once; the caller has to retry later.
            bind(context, null);
            return "{}";
        }
        String gosResponse;
        try {
            gosResponse = gosService.requestWithJson(gos_command, requestContent);
        } catch (DeadObjectException e) {
            Log.e(TAG, "requestWithJson ", e);
            unbindGosService(context);
            bind(context, null);
            return "{}";
        } catch (Exception e) {
            Log.e(TAG, "requestWithJson ", e);
            return "{}";
        }
        return gosResponse;
    }

    /**
     * Like requestWithJson, but the JSON parse only feeds the log: a reply that is null or does
     * not parse as JSON is still returned as received, and {} stays only when the call itself
     * failed.
     */
    public synchronized String requestData(String gos_command, String data) {

        if (!isBound()) {
            Log.e(TAG, "requestDataFromGos: not bound!");
            bind(context, null);
            return "{}";
        }

        String gosResponse = "{}";
        try {
            gosResponse = gosService.requestWithJson(gos_command, data);

            if (gosResponse != null)
                Log.d(TAG, "GOS request" + "WithJSON" + "command : " + gos_command + ", isSuccess=" + new JSONObject(gosResponse).optBoolean("successful"));

        } catch (DeadObjectException e) {
            Log.e(TAG, "requestDataFromGos, retry connection", e);
            unbindGosService(context);
            bind(context, null);
        } catch (RemoteException e) {
            Log.e(TAG, "requestDataFromGos: ", e);
        } catch (JSONException e) {
            Log.e(TAG, "requestDataFromGos: ", e);
        }
        return gosResponse;
    }

    /**
     * Sets state 0 first, so isBound turns false even when no connection is held. An unbind error
     * is only logged, and clearing serviceConnection makes a second call do no more than reset
     * state.
     */
    public synchronized void unbindGosService(Context context) {
        Log.i(TAG, "unBindService");
        bindState.set(0);
        if (serviceConnection != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                Log.w(TAG, "unable to unbind: " + serviceConnection + ", or already disconnected, " + e);
            }
            serviceConnection = null;
        }
    }

    /**
     * Wraps flags as {"feature_flags": flags} for set_global_data; a null reply and every failure
     * give {}.
     */
    public synchronized String setGlobalData(JSONObject flags) {

        if (!isBound()) {
            bind(context, null);
            Log.w(TAG, "setGlobalData, not bound, return");
            return "{}";
        }

        try {
            JSONObject request = new JSONObject();
            request.put("feature_flags", flags);
            String response = gosService.requestWithJson("set_global_data", request.toString());
            return response == null ? "{}" : response;
        } catch (DeadObjectException e) {
            Log.e(TAG, "setGlobalData " + e + ", retry connection");
            unbindGosService(context);
            bind(context, null);
        } catch (RemoteException | JSONException e) {
            Log.e(TAG, "setGlobalData " + e);
        }
        return "{}";
    }

    /**
     * The features string goes in as a JSON string value under settable_features and is not parsed
     * as JSON; a null reply becomes {}.
     */
    public synchronized String setFeatureAccessibility(String features) {
        String response = "{}";
        if (!isBound()) {
            bind(context, null);
            Log.w(TAG, "setFeatureAccessibility, not bound, return");
            return "{}";
        }
        try {
            JSONObject request = new JSONObject();
            request.put("settable_features", features);
            response = gosService.requestWithJson("set_feature_accessibility", request.toString());
        } catch (DeadObjectException e) {
            Log.e(TAG, "setFeatureAccessibility " + e + ", retry connection");
            unbindGosService(context);
            bind(context, null);
        } catch (RemoteException | JSONException e) {
            Log.e(TAG, "setFeatureAccessibility " + e);
        }

        return (response == null ? "{}" : response);
    }

    /**
     * packageNames is sent as one string value under package_names; the reply is logged, and null
     * becomes {}.
     */
    public synchronized String setMonitoredApps(String packageNames) {
        String response = "{}";

        if (!isBound()) {
            bind(context, null);
            Log.w(TAG, "setMonitoredApps, not bound, added to pending runnable");
            return "{}";
        }

        try {
            JSONObject request = new JSONObject();
            request.put("package_names", packageNames);
            response = gosService.requestWithJson("set_monitored_apps", request.toString());
        } catch (DeadObjectException e) {
            Log.e(TAG, "setMonitoredApps " + e + ", retry connection");
            unbindGosService(context);
            bind(context, null);
        } catch (RemoteException | JSONException e) {
            Log.e(TAG, "setMonitoredApps " + e);
        }
        Log.w(TAG, "setMonitoredApps, response= " + response);

        return (response == null ? "{}" : response);
    }

    /**
     * Asks the service to report five game events as one comma-joined list, e.g.
     * GAME_RESUMED,GAME_PAUSED,..., with the shared intent action name. Returns true only when the
     * reply carries successful true; being unbound, a null reply and any error all give false.
     */
    public synchronized boolean subscribeEvents() {
        if (!isBound()) {
            Log.e(TAG, "requestDataFromGos: not bound!");
            bind(context, null);
            return false;
        }
        try {
            JSONObject event = new JSONObject();
            String[] eventList = new String[]{EVENT_GAME_RESUMED, EVENT_GAME_PAUSED, EVENT_MONITORED_APP_INSTALLED, EVENT_MONITORED_APP_UNINSTALLED, EVENT_GAME_SCENE_CHANGED};
            event.put("events", String.join(",", eventList));
            event.put("intent_action_name", INTENT_ACTION_NAME_GOS_EVENT);
            event.put("flags", 0x20);
            event.put("receiver_type", "s");
            String response = gosService.requestWithJson("subscribe_events", event.toString());
            Log.d(TAG, "request : " + event);
            if (response == null) {
                Log.e(TAG, "response is null, need to check to gos Logs");
                return false;
            }

            boolean isSuccess = new JSONObject(response).optBoolean("successful");
            return isSuccess;

        } catch (DeadObjectException e) {
            Log.e(TAG, "subscribeEvent " + e + ", retry connection");
            unbindGosService(context);
            bind(context, null);
        } catch (RemoteException | JSONException e) {
            Log.e(TAG, "subscribeEvent() Exception is occurred : " + e.getMessage());
        }
        return false;
    }
}
