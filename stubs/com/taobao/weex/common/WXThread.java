/* Stand-in for the Weex SDK (no registry serves it): wraps a task so that its failure is logged, not thrown. */
package com.taobao.weex.common;

import android.util.Log;

public class WXThread {
    public static Runnable secure(final Runnable runnable) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    Log.e("WXThread", "task failed", e);
                }
            }
        };
    }
}
