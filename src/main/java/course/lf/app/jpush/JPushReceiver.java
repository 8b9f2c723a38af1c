/*
 * Reacts to JPush broadcasts and relays notification payloads to the Weex page layer as a
 * "notification" global event. onReceive reads the extra JSON string into pushMessage and branches
 * on the action. A notification received while the app is in the foreground is relayed with
 * clicked=false and then cleared from the tray. An opened notification is relayed at once with
 * clicked=true if the app is in the foreground; otherwise the app is brought forward or launched,
 * and the relay runs after a delay. parseMessageData and sendMessage share strMap, which is
 * rebuilt for every relay.
 */
package course.lf.app.jpush;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.taobao.weex.AppData;
import com.taobao.weex.WXSDKInstance;

import course.lf.app.IndexActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    /**
     * The delayed runnables read this field again, so they relay whatever value this receiver
     * holds when they run.
     */
    private String pushMessage;
    private final String TYPE = "type";
    private final String TITLE = "title";
    private final String CONTENT = "content";
    private final String DATA = "data";
    private final String ARTICLETITLE = "articleTitle";
    private Map<String, Object> strMap = new HashMap<String, Object>();
    /**
     * True while the delayed relay for a brought-forward task is pending; it tells
     * setAppForeground to skip startApp, and the runnable resets it.
     */
    private boolean isOpenApp = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        pushMessage = bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {        //注册成功
            Log.d(TAG, "JPushReceiver ACTION_REGISTRATION_ID: " + JPushInterface.getRegistrationID(context));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {    //收到自定义消息
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {         //收到通知
            if (isAppForeground(context)){
                sendMessage(pushMessage,false);
                // Clears all of the app's JPush notifications after the relay, not only this one.
                JPushInterface.clearAllNotifications(context);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {           //用户点击打开了通知
            if (!isAppForeground(context)){
                setAppForeground(context);
            }else {
                sendMessage(pushMessage,true);
            }
        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    private void sendMessage(String message,boolean isOpenApp){
        // Targets the most recently added instance in AppData.pushList; with an empty list or a
        // null last entry nothing is sent.
        if (AppData.pushList.size() > 0){
            WXSDKInstance instance = AppData.pushList.get(AppData.pushList.size() - 1);
            if (instance != null){
                parseMessageData(message);
                // Example: extras {"title":"Hi","id":7} yield {title:"Hi", id:"7", clicked:true},
                // since parseMessageData stores every value as a string.
                strMap.put("clicked", isOpenApp);
                instance.fireGlobalEventCallback("notification",strMap);
            }
        }
    }
    //判断应用处于前台还是后台
    public boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null) {
            return false;
        }
        // True only when a process with this package's name is at IMPORTANCE_FOREGROUND; a null
        // process list counts as background.
        for (ActivityManager.RunningAppProcessInfo process : list) {
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                return true;
            }
        }
        return false;
    }

    private void setAppForeground(final Context context){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most 100 running tasks and moves to the front the first one whose top activity
        // belongs to this package.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
            if (runningTaskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                activityManager.moveTaskToFront(runningTaskInfo.id, 0);
                // The Handler binds to the calling thread's looper; the relay fires 500 ms later
                // with clicked=true.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendMessage(pushMessage,true);
                        isOpenApp = false;
                    }
                },500);
                isOpenApp = true;
                break;
            }
        }
        // No task of this package was found, so the app is launched fresh.
        if (!isOpenApp){
            startApp(context);
        }
    }

    private void startApp(Context context){
        Intent intent = new Intent(context, IndexActivity.class);
        // Required to start an activity from a non-activity context such as a receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Waits 8000 ms after the launch before relaying, against the 500 ms used when an existing
        // task is moved forward.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendMessage(pushMessage,true);
                isOpenApp = false;
            }
        },8000);
    }

    private void parseMessageData(String msg) {
        try{
            // Clears the previous payload so keys from an earlier message do not carry into this
            // one.
            if (!strMap.isEmpty()) {
                strMap.clear();
            }
            // If msg is null or not a JSON object, the exception is swallowed and the map stays
            // empty, so only clicked is sent.
            JSONObject jsonObject = new JSONObject(msg);
            Iterator<String> iterator = jsonObject.keys();
            while(iterator.hasNext()){
                String json_key = iterator.next();
                // getString turns non-string values into text; for example, a nested object
                // becomes its JSON string.
                String json_value = jsonObject.getString(json_key);
                strMap.put(json_key,json_value);
            }
        }catch (Exception e){
        }
    }
}
