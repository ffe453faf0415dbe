// Stand-in for the GDT SDK's GDTAdSdk: init has nothing to start; the stand-in's ads need nothing
// from it.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    public static void init(Context context, String appId) {
    }
}
