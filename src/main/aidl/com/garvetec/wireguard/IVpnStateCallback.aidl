package com.garvetec.wireguard;

// Told of every tunnel state change (1 connecting, 2 connected, 3 disconnecting, 4 disconnected).
interface IVpnStateCallback {
    void onVpnStateChanged(int state, String msg);
}
