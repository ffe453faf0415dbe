package com.garvetec.wireguard;

import com.garvetec.wireguard.IVpnStateCallback;

// WireGuardService's binder, bound with the action "WireGuard.SERVICE".
interface IVpnService {
    int getState();
    void registerCallback(IVpnStateCallback callback);
    void unregisterCallback(IVpnStateCallback callback);
    void disconnect();
}
