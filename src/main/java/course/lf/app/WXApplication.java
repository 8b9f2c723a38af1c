/*
 * Initializes the Weex engine when the process starts and registers, under fixed names, the
 * modules and components that the JS pages look up. Modules and components are registered after
 * initialize, and the base onCreate runs first so its singleton and lifecycle tracking exist
 * before any page.
 */
package course.lf.app;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.ui.component.list.SortRecylerList;

import course.lf.app.extend.module.UtilsModule;
import course.lf.app.module.FirebaseModule;
import course.lf.app.module.JPushModule;
import course.lf.app.module.OaidModule;

import org.apache.weex.commons.WXBaseApplication;
import org.apache.weex.commons.component.ChatEdittextView;
import org.apache.weex.commons.component.KlineChartView;
import org.apache.weex.commons.component.LiveVideo;
import org.apache.weex.commons.component.PreViewImageView;
import org.apache.weex.commons.component.QuoteText;
import org.apache.weex.commons.component.paint.WXPaint;
import org.apache.weex.commons.module.AppModule;
import org.apache.weex.commons.util.ZipFileUtils;

/**
 * Sets up the Weex engine, the bundle storage paths and the modules and components that the JS
 * pages call by name.
 */
public class WXApplication extends WXBaseApplication {

    @Override
    public void onCreate() {
        // Must run first: it sets the base singleton and registers the activity callbacks that
        // track foreground state.
        super.onCreate();
        WXSDKEngine.initialize(this);
        ZipFileUtils.initZipUtils("", this);
        // The string is the name a JS page requires the module by; renaming it breaks the pages
        // that use it.
        WXSDKEngine.registerModule("app", AppModule.class);
        WXSDKEngine.registerModule("utils", UtilsModule.class);
        WXSDKEngine.registerModule("firebase", FirebaseModule.class);
        WXSDKEngine.registerModule("jpush", JPushModule.class);
        WXSDKEngine.registerModule("oaid", OaidModule.class);
        // The string is the tag a page template uses for the component.
        WXSDKEngine.registerComponent("sortList", SortRecylerList.class);
        WXSDKEngine.registerComponent("kline", KlineChartView.class);
        WXSDKEngine.registerComponent("liveVideo", LiveVideo.class);
        WXSDKEngine.registerComponent("chatInput", ChatEdittextView.class);
        WXSDKEngine.registerComponent("previewImage", PreViewImageView.class);
        WXSDKEngine.registerComponent("quoteText", QuoteText.class);
        WXSDKEngine.registerComponent("paint", WXPaint.class);
    }

    /**
     * The cast holds only when this class is the running application; before the base onCreate the
     * result is null.
     */
    public static WXApplication getInstance() {
        return (WXApplication) WXBaseApplication.getInstance();
    }

    public String getChannel() {
        return BuildConfig.channel;
    }
}
