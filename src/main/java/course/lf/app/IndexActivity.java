/*
 * Startup activity that shows a splash screen, waits for the Weex engine to finish initializing,
 * then renders the startup bundle, preferring a copy in the app's data directory over the packaged
 * asset. After rendering, the intent's "data" and "type" extras are sent to the page as a
 * "callApp" global event after an 800 ms delay.
 */
package course.lf.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.utils.WXSoInstallMgrSdk;
import com.xy.splashscreen.SplashScreen;

import course.lf.app.update.HotUpdate;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.weex.commons.AbstractWeexActivity;
import org.apache.weex.commons.util.StatusBarUtils;

public class IndexActivity extends AbstractWeexActivity {

    private static String localhost = BuildConfig.localhost;

    private Map<String, Object> dataMap = new HashMap<String, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When started with the brought-to-front flag, the activity finishes without rendering
        // anything.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_index);

        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtils.translucentStatusBar(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        SplashScreen.show(this, true);
        setContainer(findViewById(R.id.index_container));
        // On a CPU the Weex native library does not support, the splash screen and container are
        // set up but no page is rendered.
        if (!WXSoInstallMgrSdk.isCPUSupport()) {
            return;
        }
        handleRender();
    }

    private String getIndexUrl() {
        return getBundleJSPath(this);
    }

    private String getBundleJSPath(Context context) {
        // Runs before the existence check, so the file checked below reflects whatever checkBundle
        // did.
        HotUpdate.checkBundle(context);

        // Bundle in the app's data directory wins, and the packaged asset is used only when that
        // file is absent.
        String sdPath = "/data/data/" + context.getPackageName() + "/file/res/bundlejs/xystartup.js";
        File apkFile = new File(sdPath);
        if (apkFile.exists()) {
            return "file://" + apkFile.getAbsolutePath();
        }

        return "file://assets/bundlejs/xystartup.js";
    }

    private void getIntentData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String data = bundle.getString("data");
            String type = bundle.getString("type");
            // Empty or missing extras are skipped, so the event is sent only when at least one of
            // the two is present.
            if (!TextUtils.isEmpty(data)) {
                dataMap.put("data", data);
            }

            if (!TextUtils.isEmpty(type)) {
                dataMap.put("type", type);
            }
            if (dataMap.size() > 0) {
                handleEvent();
            }
        }
    }

    private void handleRender() {
        if (!WXSDKEngine.isInitialized()) {
            // Retries every 100 ms, with no limit, until the engine reports it is initialized.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleRender();
                }
            }, 100);
        } else {
            renderPageByURL(getIndexUrl());
            // Called only after the render request, and the event it may schedule still waits 800
            // ms before reaching mInstance.
            getIntentData();
        }
    }

    /**
     * 延迟发送 callApp 全局事件
     */
    private void handleEvent() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               fireEvent();
            }
        }, 800);
    }

    public void fireEvent(){
        // With no Weex instance the event is dropped without retry.
        if (mInstance != null) {
            mInstance.fireGlobalEventCallback("callApp", dataMap);
        }
    }
}
