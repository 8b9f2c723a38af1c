/*
 * Exposes JPush tag, alias, mobile-number, badge and notification-setting calls to Weex
 * JavaScript. Every JavaScript method except setBadgeNumber first checks the "initUMeng"
 * preference flag set by FirebaseModule.initSDK, and returns a default or does nothing while that
 * flag is false. Asynchronous calls register PushListener with MessageReceiver through
 * setListener, start the JPushInterface request and park the JavaScript callback in the static
 * callback field. When MessageReceiver forwards the result, PushListener packs it into a map,
 * invokes the callback and clears the field. Because the field is static and holds one callback, a
 * newer request replaces any callback still waiting, across all module instances.
 */
package course.lf.app.module;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.SharedPrefsUtil;

import course.lf.app.jpush.JPushListener;
import course.lf.app.jpush.MessageReceiver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JPushModule extends WXModule {
    /**
     * Shared by all module instances; it holds the one reply waiting for a PushListener result and
     * is null when none is waiting.
     */
    private static JSCallback callback;
    private PushListener pushListener;
    /**
     * Defaults to 0 and is set through setSequence; getAllTags, getAlias, setTags and addTags use
     * it, while the other calls take their own sequence argument.
     */
    private int sequence = 0;
    /**
     * Creates this instance's PushListener once and installs it as MessageReceiver's only
     * listener, displacing any other module instance's listener.
     */
    public void setListener(){
        if (pushListener == null){
            pushListener = new PushListener();
        }
        MessageReceiver.setJPushListener(pushListener);
    }

    /**
     * Each method replies only if a callback is waiting, then nulls it, so a stored callback gets
     * at most one result; the map carries the SDK error code, the value and the sequence number.
     */
    class PushListener implements JPushListener{
        @Override
        public void onMobileNumber(JPushMessage jPushMessage) {
            if (callback != null){
                Map<String,Object> param = new HashMap<>();
                param.put("code",jPushMessage.getErrorCode());
                param.put("phone",jPushMessage.getMobileNumber());
                param.put("sequence",jPushMessage.getSequence());
                callback.invokeAndKeepAlive(param);
                callback = null;
            }
        }

        @Override
        public void onCheckTag(JPushMessage jPushMessage) {
            if (callback != null){
                Map<String,Object> param = new HashMap<>();
                param.put("code",jPushMessage.getErrorCode());
                param.put("tag",jPushMessage.getCheckTag());
                param.put("sequence",jPushMessage.getSequence());
                callback.invokeAndKeepAlive(param);
                callback = null;
            }
        }

        @Override
        public void onAlias(JPushMessage jPushMessage) {
            if (callback != null){
                Map<String,Object> param = new HashMap<>();
                param.put("code",jPushMessage.getErrorCode());
                param.put("alias",jPushMessage.getAlias());
                param.put("sequence",jPushMessage.getSequence());
                callback.invokeAndKeepAlive(param);
                callback = null;
            }
        }

        @Override
        public void onTag(JPushMessage jPushMessage) {
            if (callback != null){
                Map<String,Object> param = new HashMap<>();
                param.put("code",jPushMessage.getErrorCode());
                param.put("tags",jPushMessage.getTags());
                param.put("sequence",jPushMessage.getSequence());
                callback.invokeAndKeepAlive(param);
                callback = null;
            }
        }

        @Override
        public void onNotificationSettingsCheck(boolean isOn, int source) {
            if (callback != null){
                Map<String,Object> param = new HashMap<>();
                param.put("isOn",isOn);
                // The same boolean is sent under both isOn and status.
                param.put("status",isOn);
                callback.invokeAndKeepAlive(param);
                callback = null;
            }
        }
    }

    /**
     * Returns synchronously; an empty string means the flag is not yet set.
     */
    @JSMethod(uiThread = false)
    public String getJpushRegistrationID(){
        if (!SharedPrefsUtil.getValue("initUMeng",false)){
            return "";
        }
        return JPushInterface.getRegistrationID(mWXSDKInstance.getContext());
    }

    @JSMethod
    public void setSequence(int sequence){
        // Calls made before the flag is set are ignored, which leaves the sequence at its previous
        // value.
        if (!SharedPrefsUtil.getValue("initUMeng",false)){
            return;
        }
        this.sequence = sequence;
    }

    @JSMethod
    public void getAllTags(JSCallback callback){
        if (!SharedPrefsUtil.getValue("initUMeng",false)){
            return;
        }
        // The tag list comes back later through onTag.
        setListener();
        JPushInterface.getAllTags(mWXSDKInstance.getContext(),sequence);
        JPushModule.callback = callback;
    }

    @JSMethod
    public void getAlias(JSCallback callback){
        if (!SharedPrefsUtil.getValue("initUMeng",false)){
            return;
        }
        setListener();
        JPushInterface.getAlias(mWXSDKInstance.getContext(),sequence);
        JPushModule.callback = callback;
    }

    @JSMethod
    public void setTags(String[] tags,JSCallback callback){
        if (!SharedPrefsUtil.getValue("initUMeng",false)){
            return;
        }
        JPushModule.callback = callback;
        setListener();
        if (tags != null && tags.length > 0){
            // Duplicates collapse, so ["a","a","b"] becomes {a,b}; a null or empty array sends an
            // empty set instead.
            Set<String> mTags = new HashSet<String>(Arrays.asList(tags));
            JPushInterface.setTags(mWXSDKInstance.getContext(),sequence,mTags);
        }else {
            Set<String> addTags = new HashSet<String>();
            JPushInterface.setTags(mWXSDKInstance.getContext(),sequence,addTags);
        }
    }

    @JSMethod
    public void setAlias(int sequence,String alias,JSCallback callback){
        if (!SharedPrefsUtil.getValue("initUMeng",false)){
            return;
        }
        JPushModule.callback = callback;
        setListener();
        // Uses the sequence argument, not the stored field; the result comes back through onAlias.
        JPushInterface.setAlias(mWXSDKInstance.getContext(),sequence,alias);
    }

    @JSMethod
    public void deleteTags(String[] tags,JSCallback callback){
        if (!SharedPrefsUtil.getValue("initUMeng",false)){
            return;
        }
        JPushModule.callback = callback;
        setListener();
        if (tags != null && tags.length > 0){
            Set<String> mTags = new HashSet<String>(Arrays.asList(tags));
            JPushInterface.deleteTags(mWXSDKInstance.getContext(),sequence,mTags);
        }
        // Replies at once with code 0 and an empty tags array, even for a null or empty array
        // where no delete was sent; invokeAndKeepAlive keeps the callback alive and it also stays
        // stored, so onTag may invoke it again when the SDK reports the delete.
        if (callback != null){
            Map<String,Object> param = new HashMap<>();
            param.put("code", 0);
            param.put("tags", new String[0]);
            callback.invokeAndKeepAlive(param);
        }
    }

    @JSMethod
    public void deleteAlias(int sequence,JSCallback callback){
        if (!SharedPrefsUtil.getValue("initUMeng",false)){
            return;
        }
        setListener();
        JPushModule.callback = callback;
        // A sequence of -1 skips the SDK call but still gets the immediate code 0 reply, which
        // uses the tags key just as deleteTags does.
        if (-1 != sequence){
            JPushInterface.deleteAlias(mWXSDKInstance.getContext(),sequence);
        }
        if (callback != null){
            Map<String,Object> param = new HashMap<>();
            param.put("code", 0);
            param.put("tags", new String[0]);
            callback.invokeAndKeepAlive(param);
        }
    }

    @JSMethod(uiThread = false)
    public void filterValidTags(String[] tags,JSCallback callback){
        if (!SharedPrefsUtil.getValue("initUMeng",false)){
            return;
        }
        setListener();
        // Synchronous: the filtered set goes straight to the callback, which is not stored; tags
        // must be non-null for Arrays.asList.
        Set<String> mTags = new HashSet<String>(Arrays.asList(tags));
        callback.invokeAndKeepAlive(JPushInterface.filterValidTags(mTags));
    }

    @JSMethod
    public void addTags(String[] tags,JSCallback callback){
        if (!SharedPrefsUtil.getValue("initUMeng",false)){
            return;
        }
        setListener();
        JPushModule.callback = callback;
        // A null or empty array still issues an add, with an empty set.
        if (tags != null && tags.length > 0){
            Set<String> addTags = new HashSet<String>(Arrays.asList(tags));
            JPushInterface.addTags(mWXSDKInstance.getContext(),sequence,addTags);
        }else {
            Set<String> addTags = new HashSet<String>();
            JPushInterface.addTags(mWXSDKInstance.getContext(),sequence,addTags);
        }
    }

    @JSMethod
    public void cleanTags(int sequence,JSCallback callback){
        if (!SharedPrefsUtil.getValue("initUMeng",false)){
            return;
        }
        setListener();
        JPushModule.callback = callback;
        // The reply comes back through onTag, like the other tag operations.
        JPushInterface.cleanTags(mWXSDKInstance.getContext(),sequence);
    }

    @JSMethod
    public void setMobileNumber(int sequence,String mobileNumber,JSCallback callback){
        if (!SharedPrefsUtil.getValue("initUMeng",false)){
            return;
        }
        setListener();
        JPushModule.callback = callback;
        // The reply comes back through onMobileNumber with the number and error code.
        JPushInterface.setMobileNumber(mWXSDKInstance.getContext(),sequence,mobileNumber);
    }

    @JSMethod
    public void setPowerSaveMode(boolean enable) {
        if (!SharedPrefsUtil.getValue("initUMeng",false)){
            return;
        }
        JPushInterface.setPowerSaveMode(mWXSDKInstance.getContext(),enable);
    }

    @JSMethod
    public void stopCrashHandler(){
        if (!SharedPrefsUtil.getValue("initUMeng",false)){
            return;
        }
        JPushInterface.stopCrashHandler(mWXSDKInstance.getContext());
    }

    @JSMethod
    public void initCrashHandler(){
        if (!SharedPrefsUtil.getValue("initUMeng",false)){
            return;
        }
        JPushInterface.initCrashHandler(mWXSDKInstance.getContext());
    }

    @JSMethod
    public boolean getConnectionState(){
        if (!SharedPrefsUtil.getValue("initUMeng",false)){
            return false;
        }
        return JPushInterface.getConnectionState(mWXSDKInstance.getContext());
    }

    @JSMethod
    public void goToAppNotificationSettings(JSCallback callback){
        if (!SharedPrefsUtil.getValue("initUMeng",false)){
            return;
        }
        setListener();
        // The callback waits for onNotificationSettingsCheck, which replies with the setting under
        // both isOn and status.
        JPushModule.callback = callback;
        JPushInterface.goToAppNotificationSettings(mWXSDKInstance.getContext());
    }

    @JSMethod
    public int isNotificationEnabled(){
        if (!SharedPrefsUtil.getValue("initUMeng",false)){
            // Returns 0 while the flag is unset; otherwise the SDK's value is passed through.
            return 0;
        }
        return JPushInterface.isNotificationEnabled(mWXSDKInstance.getContext());
    }

    /**
     * Unlike the other calls, this one is not gated by the initUMeng flag.
     */
    @JSMethod
    public void setBadgeNumber(int number){
        JPushInterface.setBadgeNumber(mWXSDKInstance.getContext(),number);
    }
}
