/* Stand-in for the Weex SDK (no registry serves it): the application the engine was set up with. */
package com.taobao.weex;

import android.app.Application;

public class WXEnvironment {
    static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }
}
