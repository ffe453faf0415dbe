// Stand-in for the GDT SDK's ADSize: the size asked for a native express ad, in dp; the stand-in's
// plain ad does not read it.
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int AUTO_HEIGHT = -2;

    public ADSize(int width, int height) {
    }
}
