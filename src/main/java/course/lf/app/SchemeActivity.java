/*
 * Handles external VIEW links by reading their type and data query parameters and forwarding them.
 * If AppData.pushList holds no weex instance, IndexActivity is started with both values as extras.
 * Otherwise, after 500 ms, the non-empty values are fired as a "callApp" global event on the
 * newest instance. Both paths finish this activity. An unsupported CPU, another action or a
 * missing URI leaves it open on its layout.
 */
package course.lf.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.taobao.weex.AppData;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXSoInstallMgrSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理外部 scheme 链接（?type=...&data=...），转交给首页或当前 weex 实例
 */
public class SchemeActivity extends AppCompatActivity {

    //callApp  data{type:type, data: data}
    private Map<String, Object> dataMap = new HashMap<String, Object>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheme);
        // The layout is set before this check, so an unsupported CPU shows the screen without
        // handling the link.
        if (!WXSoInstallMgrSdk.isCPUSupport()) {
            return;
        }
        getIntentData();
    }

    /**
     * 读取链接中的 type 和 data 参数
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // Intents with any other action are ignored.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri == null) {
                return;
            }

            // Missing parameters come back null and are passed on unchanged as extras in the
            // IndexActivity path.
            String type = uri.getQueryParameter("type");
            String data = uri.getQueryParameter("data");

            // No weex instance is registered yet, so the values go to IndexActivity instead of an
            // event.
            if (AppData.pushList.size() <= 0) {
                Intent homeIntent = new Intent(this, IndexActivity.class);
                homeIntent.putExtra("data", data);
                homeIntent.putExtra("type", type);
                startActivity(homeIntent);
                this.finish();
            } else {
                // Null or empty values are left out, so the event map can be empty.
                if (!TextUtils.isEmpty(type)) {
                    dataMap.put("type", type);
                }
                if (!TextUtils.isEmpty(data)) {
                    dataMap.put("data", data);
                }
                handleEvent();
            }
        }
    }

    private void handleEvent() {
        // Created in onCreate, so the runnable runs on the main thread.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                // Uses the newest weex instance, taken when the runnable runs rather than when the
                // link arrived; if the list has emptied by then, the link is dropped.
                int max = AppData.pushList.size() - 1;
                WXSDKInstance instance = max < 0 ? null : AppData.pushList.get(max);
                if (instance != null) {
                    instance.fireGlobalEventCallback("callApp", dataMap);
                }
                SchemeActivity.this.finish();
            }
        };
        handler.postDelayed(runnable, 500);
    }

}
