// Stand-in for the Pangle (CSJ) SDK's PersonalizationPrompt: the "why this ad" entry of a dislike
// (the stand-in's plain ads offer none).
package com.bytedance.sdk.openadsdk;

public class PersonalizationPrompt {
    private String name;

    public String getName() {
        return name;
    }
}
