/*
 * Exposes analytics calls to Weex JavaScript, sending events to Firebase Analytics and, through
 * AppUtils, to UMeng. initSDK has to run first: it stores the app channel in AppData, sets the
 * "initUMeng" preference flag, and starts JPush and UMeng. The logging methods and setUserID
 * return without acting until that flag is true, and JPushModule checks the same flag.
 * getFirebaseInstance creates the Firebase instance lazily on first use and keeps it in
 * mFirebaseAnalytics.
 */
package course.lf.app.module;

import cn.jpush.android.api.JPushInterface;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.taobao.weex.AppData;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.SharedPrefsUtil;

import course.lf.app.BuildConfig;
import course.lf.app.WXApplication;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.commons.util.AppUtils;

public class FirebaseModule extends WXModule {
    public FirebaseAnalytics mFirebaseAnalytics;

    @JSMethod(uiThread = false)
    public void initSDK(String channelName){
        AppData.channelName = WXApplication.getInstance().getChannel();
        SharedPrefsUtil.putValue("initUMeng",true);
        JPushInterface.init(WXApplication.getInstance());
        AppUtils.initUMeng(WXApplication.getInstance(), BuildConfig.UmId,AppData.channelName);
    }

    @JSMethod(uiThread = false)
    public void logEventWithName(String eventName){
        if (!SharedPrefsUtil.getValue("initUMeng",false)){
            return;
        }
        getFirebaseInstance();
        if (eventName != null && eventName.length() > 0){
            if (mFirebaseAnalytics != null){
                mFirebaseAnalytics.logEvent(eventName, null);
            }
            // Sends to UMeng whether or not the Firebase instance could be created.
            AppUtils.UMengEvent(mWXSDKInstance.getContext(),eventName,AppData.channelName);
        }
    }

    @JSMethod(uiThread = false)
    public void setScreenName(String screenName){
        if (screenName != null && screenName.length() > 0){

        }
    }

    @JSMethod(uiThread = false)
    public void logUMEvent(String id,Map<String,String> value){
        if (!SharedPrefsUtil.getValue("initUMeng",false)){
            return;
        }
        // value must be a HashMap at runtime, as the cast requires.
        AppUtils.UMengEvent(mWXSDKInstance.getContext(),id,(HashMap) value);
    }

    @JSMethod(uiThread = false)
    public void setUserID(String userID){
        if (!SharedPrefsUtil.getValue("initUMeng",false)){
            return;
        }
        getFirebaseInstance();
        if (userID != null && userID.length() > 0){
            if (mFirebaseAnalytics != null){
                mFirebaseAnalytics.setUserId(userID);
            }
        }
    }

    private void getFirebaseInstance(){
        // Needs a bound Weex instance for its context; the channel user property is set only once,
        // when the instance is made.
        if (mFirebaseAnalytics == null && mWXSDKInstance != null){
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mWXSDKInstance.getContext());
            mFirebaseAnalytics.setUserProperty("channel", AppData.channelName);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        }
    }

    @JSMethod(uiThread = false)
    public void resetAnalyticsData(){
        // Not gated by the flag; this acts only after logEventWithName or setUserID has created
        // the Firebase instance.
        if (mFirebaseAnalytics != null){
            mFirebaseAnalytics.resetAnalyticsData();
        }
    }
}
