package course.lf.app;

import com.taobao.weex.WXSDKEngine;

import course.lf.app.extend.module.UtilsModule;
import course.lf.app.module.FirebaseModule;
import course.lf.app.module.JPushModule;
import course.lf.app.module.OaidModule;

import org.apache.weex.commons.WXBaseApplication;
import org.apache.weex.commons.module.AppModule;
import org.apache.weex.commons.util.ZipFileUtils;

/**
 * Sets up the Weex engine, the bundle storage paths and the modules and components that the JS
 * pages call by name.
 */
public class WXApplication extends WXBaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        WXSDKEngine.initialize(this);
        ZipFileUtils.initZipUtils("", this);
        WXSDKEngine.registerModule("app", AppModule.class);
        WXSDKEngine.registerModule("utils", UtilsModule.class);
        WXSDKEngine.registerModule("firebase", FirebaseModule.class);
        WXSDKEngine.registerModule("jpush", JPushModule.class);
        WXSDKEngine.registerModule("oaid", OaidModule.class);
    }

    public static WXApplication getInstance() {
        return (WXApplication) WXBaseApplication.getInstance();
    }

    public String getChannel() {
        return BuildConfig.channel;
    }
}
