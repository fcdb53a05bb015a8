// Binder contract between the app and its plugin apps: the service each plugin exports
// (action com.samsung.gamelab.plugin.ObreViaPluginService), called by the app.
package com.samsung.gamelab;

import com.samsung.gamelab.IGameLabService;

interface IGameLabPluginService {
    void registerProcessDeath(IBinder token);
    void prepare(String gamePkg, IGameLabService service);
    void create(String gamePkg, IGameLabService service, boolean isCreate);
    void start(String gamePkg, IGameLabService service, boolean isCreate, int userId);
    void stop();
    void stopForUser(int userId);
    void pause(IGameLabService service);
    void resume(IGameLabService service);
    void enable(IGameLabService service);
    void disable(IGameLabService service);
}
