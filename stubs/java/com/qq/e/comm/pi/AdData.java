// Stand-in for the GDT SDK's AdData: what a loaded ad is (pattern type 2 is a video ad).
package com.qq.e.comm.pi;

public interface AdData {
    int getAdPatternType();
}
