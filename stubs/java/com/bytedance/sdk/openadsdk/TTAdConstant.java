// Stand-in for the Pangle (CSJ) SDK's TTAdConstant: the constants the app uses.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int INTERACTION_TYPE_DOWNLOAD = 4;
    int NETWORK_STATE_WIFI = 4;
}
