// Stand-in for the Pangle SDK mediation part's MediationAdSlot: extras handed to the mediated
// networks (none is mediated here, so they go nowhere).
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationAdSlot {
    public static class Builder {
        public Builder setExtraObject(String key, Object value) {
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot();
        }
    }
}
