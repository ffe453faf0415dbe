package ad.dispatch.util;

import android.content.Context;

/**
 * Screen sizes for ad slots: image sizes in pixels, express (template) sizes in dp.
 */
public class ScreenUtils {

    public static float pxToDp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int getImageWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getImageHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getExpressWidth(Context context) {
        return pxToDp(context, getImageWidth(context));
    }

    public static float getExpressHeight(Context context, int imageHeight) {
        return pxToDp(context, imageHeight);
    }
}
