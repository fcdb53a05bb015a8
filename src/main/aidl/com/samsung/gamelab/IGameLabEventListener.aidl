// Binder contract between the app and its plugin apps: a plugin's listener for the events it registered for.
package com.samsung.gamelab;

interface IGameLabEventListener {
    void onEvent(int eventType, String eventJson);
}
