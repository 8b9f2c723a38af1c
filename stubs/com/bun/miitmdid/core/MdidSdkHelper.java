/*
 * Stand-in for the MSA device-id SDK (no registry serves it): this device has no vendor id service,
 * so every query is answered at once, through the listener, by a supplier that reports no support.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.pojo.IdSupplierImpl;

public class MdidSdkHelper {
    public static final int SDK_VERSION_CODE = 20220520;
    /** Sync code of a query whose answer went to the listener. */
    public static final int INIT_RESULT_OK = 1008610;

    /** True only for a PEM certificate; none can be had for this stand-in. */
    public static boolean InitCert(Context context, String pem) {
        return pem != null && pem.contains("-----BEGIN CERTIFICATE-----");
    }

    /** Every query is answered at once, so no timeout applies. */
    public static void setGlobalTimeout(long millis) {
    }

    public static int InitSdk(Context context, boolean isSDKLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        listener.onSupport(new IdSupplierImpl());
        return INIT_RESULT_OK;
    }
}
