// Stand-in for the GDT SDK's GDTAdSdk: init keeps the app id; the stand-in's ads fill only once it
// holds a non-empty one.
package com.qq.e.comm.managers;

import android.content.Context;

import com.qq.e.comm.util.StandIn;

public class GDTAdSdk {
    public static void init(Context context, String appId) {
        StandIn.appId = appId;
    }
}
