/*
 * Shows a text as a long-duration toast in one call.
 */
package org.apache.weex.commons.view;

import android.content.Context;
import android.widget.Toast;

public class IToast {
    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
