/* Stand-in for the Weex SDK (no registry serves it): screen pixels to Weex's 750-wide web pixels. */
package com.taobao.weex.utils;

import android.content.res.Resources;

public class WXViewUtils {
    public static final int DEFAULT_VIEWPORT = 750;

    public static float getWebPxByWidth(float pxValue) {
        return pxValue * DEFAULT_VIEWPORT / Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
