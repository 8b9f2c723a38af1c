/* Stand-in for the Weex SDK (no registry serves it): this engine loads no native library, so every CPU can run it. */
package com.taobao.weex.utils;

public class WXSoInstallMgrSdk {
    public static boolean isCPUSupport() {
        return true;
    }
}
