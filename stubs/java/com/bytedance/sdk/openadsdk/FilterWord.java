// Stand-in for the Pangle (CSJ) SDK's FilterWord: one dislike reason (the stand-in's plain ads
// offer none).
package com.bytedance.sdk.openadsdk;

public class FilterWord {
    private String name;

    public String getName() {
        return name;
    }
}
