// Stand-in for the Pangle (CSJ) SDK's CSJSplashCloseType: why a splash closed.
package com.bytedance.sdk.openadsdk;

public class CSJSplashCloseType {
    public static final int COUNT_DOWN_OVER = 2;
}
