/*
 * Bridges OaidHelper's device-ID lookup to Weex JavaScript. getDeviceIds parks the callback in a
 * static field and starts the lookup with the application context, and OaidHelper reports back
 * through onIdsValid, which passes the ID map to that callback.
 */
package course.lf.app.module;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import course.lf.app.OaidHelper;

import java.util.HashMap;
import java.util.Map;

public class OaidModule extends WXModule implements OaidHelper.AppIdsUpdater {
    private static JSCallback callback;
    private OaidHelper oaidHelper;
    private HashMap mOaidMap = new HashMap();
    public OaidModule(){
        oaidHelper = new OaidHelper(this);
    }
    public String getSdkVersion(){
        // Concatenation with "" turns the SDK version code into a string.
        return "" + MdidSdkHelper.SDK_VERSION_CODE;
    }

    @JSMethod(uiThread = false)
    public void getDeviceIds(JSCallback callback){
        this.callback = callback;
        oaidHelper.getDeviceIds(mWXSDKInstance.getContext().getApplicationContext());
    }

    @Override
    public void onIdsValid(Map oaidmap) {
        if(callback != null){
            callback.invoke(oaidmap);
        }
    }
}
