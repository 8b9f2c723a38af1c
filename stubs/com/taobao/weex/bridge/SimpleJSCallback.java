/* Stand-in for the Weex SDK (no registry serves it): a JS callback whose results go back to JS through WXSDKManager. */
package com.taobao.weex.bridge;

import com.taobao.weex.WXSDKManager;

/**
 * Sends no keep-alive flag, unlike Weex.
 */
public class SimpleJSCallback implements JSCallback {
    private final String mInstanceId;
    private final String mCallbackId;

    public SimpleJSCallback(String instanceId, String callbackId) {
        mInstanceId = instanceId;
        mCallbackId = callbackId;
    }

    @Override
    public void invoke(Object data) {
        WXSDKManager.getInstance().send(WXSDKManager.CALLBACK, mInstanceId, null, mCallbackId, data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        invoke(data);
    }
}
