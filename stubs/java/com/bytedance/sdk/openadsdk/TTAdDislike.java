// Stand-in for the Pangle (CSJ) SDK's TTAdDislike: the dislike callback the ads take.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
