/* Stand-in for the Weex SDK (no registry serves it): reads a JS value as a boolean. */
package com.taobao.weex.utils;

public class WXUtils {
    public static Boolean getBoolean(Object value, Boolean df) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if ("true".equals(String.valueOf(value))) {
            return true;
        }
        if ("false".equals(String.valueOf(value))) {
            return false;
        }
        return df;
    }
}
