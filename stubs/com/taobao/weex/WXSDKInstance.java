/*
 * Stand-in for the Weex SDK (no registry serves it). One page: it "renders" a bundle by reading it
 * (file:// path, file://assets/ asset, or any URL) and telling its render listener, since no JS
 * engine runs here. It is the boundary to the JS side: module calls by registered name, components
 * created by registered name with attributes, component methods by name, and global events, whose
 * results reach WXSDKManager. It hands the activity's lifecycle on to its modules and components.
 */
package com.taobao.weex;

import android.content.Context;
import android.widget.FrameLayout;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.MethodInvoker;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final String ASSET_PREFIX = "file://assets/";

    private final Context mContext;
    private final String mInstanceId = String.valueOf(NEXT_ID.incrementAndGet());
    private IWXRenderListener mRenderListener;
    private String mBundleUrl;
    private String mTemplate;
    private final Map<String, WXModule> mModules = new HashMap<>();
    private final List<WXComponent> mComponents = new ArrayList<>();

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    /** The text of the bundle rendered last, or null. */
    public String getTemplate() {
        return mTemplate;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData) {
        mBundleUrl = url;
        // Reads the bundle on the calling thread and calls the listener before returning; Weex
        // fetches and renders asynchronously.
        try {
            InputStream in = url.startsWith(ASSET_PREFIX)
                    ? mContext.getAssets().open(url.substring(ASSET_PREFIX.length()))
                    : new URL(url).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            mTemplate = out.toString("UTF-8");
        } catch (Exception e) {
            if (mRenderListener != null) {
                mRenderListener.onException(this, "wx_network_error", "cannot read " + url + ": " + e);
            }
            return;
        }
        if (mRenderListener != null) {
            FrameLayout root = new FrameLayout(mContext);
            mRenderListener.onViewCreated(this, root);
            // The new root is not laid out, so this reports 0 by 0; Weex reports the rendered
            // size.
            mRenderListener.onRenderSuccess(this, root.getWidth(), root.getHeight());
        }
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        WXSDKManager.getInstance().send(WXSDKManager.GLOBAL_EVENT, mInstanceId, null, eventName, params);
    }

    /** JS calls method of the module registered as name; returns what the method returns. */
    public Object callModule(String name, String method, Object... args) {
        WXModule module = mModules.get(name);
        if (module == null) {
            Class<? extends WXModule> moduleClass = WXSDKEngine.MODULES.get(name);
            if (moduleClass == null) {
                throw new IllegalArgumentException("no module registered as " + name);
            }
            try {
                module = moduleClass.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            module.mWXSDKInstance = this;
            mModules.put(name, module);
        }
        return MethodInvoker.call(module, method, args, JSMethod.class, WXModuleAnno.class);
    }

    /** The module that JS reached as name on this page, or null before its first call. */
    public WXModule getModule(String name) {
        return mModules.get(name);
    }

    /** JS creates a component of the registered type with these attributes. */
    public WXComponent createComponent(String type, Map<String, Object> attrs) {
        Class<? extends WXComponent> componentClass = WXSDKEngine.COMPONENTS.get(type);
        if (componentClass == null) {
            throw new IllegalArgumentException("no component registered as " + type);
        }
        BasicComponentData data = new BasicComponentData(type + mComponents.size(), type, attrs);
        WXComponent component;
        try {
            component = componentClass.getConstructor(WXSDKInstance.class, WXVContainer.class,
                    BasicComponentData.class).newInstance(this, null, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        component.createView();
        component.updateProperties(data.getAttrs());
        component.notifyLayoutFinished();
        mComponents.add(component);
        return component;
    }

    /** JS calls a method of a component. */
    public Object callComponentMethod(WXComponent component, String method, Object... args) {
        return MethodInvoker.call(component, method, args, JSMethod.class);
    }

    public void onActivityStart() {
        for (WXComponent component : mComponents) {
            component.onActivityStart();
        }
    }

    public void onActivityResume() {
        for (WXComponent component : mComponents) {
            component.onActivityResume();
        }
    }

    public void onActivityPause() {
        for (WXComponent component : mComponents) {
            component.onActivityPause();
        }
    }

    public void onActivityStop() {
        for (WXComponent component : mComponents) {
            component.onActivityStop();
        }
    }

    public void onActivityDestroy() {
        for (WXComponent component : mComponents) {
            component.onActivityDestroy();
            component.destroy();
        }
        mComponents.clear();
        mModules.clear();
    }

    public void onUserLeaveHint() {
        for (WXComponent component : mComponents) {
            component.onUserLeaveHint();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (WXModule module : mModules.values()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        for (WXComponent component : mComponents) {
            component.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
