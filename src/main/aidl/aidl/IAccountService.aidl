// Request service of the Samsung Account sign-in app (host package com.osp.app.signin).
package aidl;

import android.os.Bundle;

import aidl.IAccountCallback;

interface IAccountService {
    String registerCallback(String clientId, String clientSecret, String packageName, IAccountCallback callback);
    boolean unregisterCallback(String registrationCode);
    boolean requestAccessToken(int requestId, String registrationCode, in Bundle data);
}
