// Stand-in for the Pangle (CSJ) SDK's PersonalizationPrompt: the "why this ad" entry of a dislike.
package com.bytedance.sdk.openadsdk;

public class PersonalizationPrompt {
    private final String name;

    public PersonalizationPrompt(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
