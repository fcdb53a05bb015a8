// Callback of the Samsung Account sign-in service (host package com.osp.app.signin).
package aidl;

import android.os.Bundle;

interface IAccountCallback {
    void onAccessTokenReceived(int requestId, boolean success, in Bundle accountInfo);
    void onUserInfoUpdated(int requestId, boolean success, in Bundle bundle);
    void onSignOut(int requestId, boolean success, in Bundle bundle);
    void onRegistrationChanged(int requestId, boolean success, in Bundle bundle);
}
