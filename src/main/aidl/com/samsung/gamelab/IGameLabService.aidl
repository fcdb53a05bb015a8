// Binder contract between the app and its plugin apps: the API the app's service offers to plugins.
package com.samsung.gamelab;

import android.os.Bundle;
import com.samsung.gamelab.GosConnectionListener;
import com.samsung.gamelab.IGameLabEventListener;

interface IGameLabService {
    void registerListener(IGameLabEventListener listener, String eventJson);
    void updateState(String pluginPkgName, int eventType);
    void unregisterListener(IGameLabEventListener listener, int eventType);
    String queryValue(String command, String jsonParam);
    Bundle queryBundle(String command, in Bundle param);
    void setConnectionListener(GosConnectionListener callback);
}
