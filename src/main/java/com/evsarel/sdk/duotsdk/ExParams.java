package com.evsarel.sdk.duotsdk;

import android.graphics.Rect;
import android.util.TypedValue;

/**
 * Extra parameters of one ad request.
 */
public class ExParams {
    /** Reward ads: data passed through to server-side verification. */
    public String customData;

    public String userId;

    /** Width of the ad view in dp; 0 leaves it to the network helper. */
    public float viewDpWidth;

    /** The banner size in pixels from viewDpWidth; a height of 0 lets the helper derive it. */
    public Rect getBannerSize() {
        // Needs DUOTSDK.onAttachBaseContext first, for the display metrics. For example, 320 dp at
        // density 2.75 gives 880 px; the cast drops any fraction.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, viewDpWidth,
                DUOTSDK.getApplication().getResources().getDisplayMetrics());
        return new Rect(0, 0, width, 0);
    }
}
