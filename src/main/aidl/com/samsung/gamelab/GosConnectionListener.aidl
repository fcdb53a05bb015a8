// Binder contract between the app and its plugin apps: answer to IGameLabService.setConnectionListener.
package com.samsung.gamelab;

interface GosConnectionListener {
    void onConnectionResult(boolean connected);
}
