/* Stand-in for the Weex SDK (no registry serves it): reads a CSS colour; Integer.MIN_VALUE when it can't. */
package com.taobao.weex.utils;

import android.graphics.Color;

public class WXResourceUtils {
    public static int getColor(String color) {
        if (color == null) {
            return Integer.MIN_VALUE;
        }
        String c = color.trim().replace(" ", "");
        try {
            if (c.startsWith("rgb")) {
                String[] parts = c.substring(c.indexOf('(') + 1, c.indexOf(')')).split(",");
                int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3]) * 255) : 255;
                return Color.argb(alpha, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            }
            // Short "#fff" fails here, unlike Weex.
            return Color.parseColor(c);
        } catch (RuntimeException e) {
            return Integer.MIN_VALUE;
        }
    }
}
