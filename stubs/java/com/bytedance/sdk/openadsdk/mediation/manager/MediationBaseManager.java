// Stand-in for the Pangle SDK mediation part's MediationBaseManager: the mediation handle of an ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationBaseManager {
    void destroy();
}
