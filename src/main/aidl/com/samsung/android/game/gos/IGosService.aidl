// Binder interface of the device's game service (host package com.samsung.android.game.gos).
package com.samsung.android.game.gos;

interface IGosService {
    String requestWithJson(String command, String jsonParam);
}
