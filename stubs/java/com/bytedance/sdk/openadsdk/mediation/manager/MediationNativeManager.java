// Stand-in for the Pangle SDK mediation part's MediationNativeManager: the mediation handle of a feed ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationNativeManager extends MediationBaseManager {
    boolean isExpress();
}
