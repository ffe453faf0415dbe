// Stand-in for the Pangle (CSJ) SDK's CommonListener: the error half of every load listener.
package com.bytedance.sdk.openadsdk.common;

public interface CommonListener {
    void onError(int code, String message);
}
