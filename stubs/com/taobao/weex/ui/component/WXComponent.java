/*
 * Stand-in for the Weex SDK (no registry serves it): base of the native components that JS creates
 * by name. Attributes reach the @WXComponentProp setter of their name, else setProperty; events go
 * back to JS through WXSDKManager. No layout engine runs: the layout size is the style's width and
 * height, or 0.
 */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.bridge.MethodInvoker;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.utils.WXResourceUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final WXVContainer mParent;
    private final BasicComponentData mData;
    private final Map<String, Object> mStyles = new HashMap<>();
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
        mParent = parent;
        mData = basicComponentData;
    }

    /**
     * The type argument is ignored in this stub, while the Weex SDK keeps it as the component's
     * type.
     */
    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy,
                       BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    /**
     * Gives null in this stub, so createView leaves the host view null unless a subclass overrides
     * it; in the Weex SDK this method is abstract and every component must supply its view.
     */
    protected T initComponentHostView(Context context) {
        return null;
    }

    public void createView() {
        mHost = initComponentHostView(getContext());
    }

    public T getHostView() {
        return mHost;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getInstanceId() {
        return mInstance.getInstanceId();
    }

    public String getRef() {
        return mData.mRef;
    }

    public Map<String, Object> getStyles() {
        return mStyles;
    }

    public float getLayoutWidth() {
        return size("width");
    }

    public float getLayoutHeight() {
        return size("height");
    }

    private float size(String key) {
        Object value = mStyles.get(key);
        return value == null ? 0 : (Float) MethodInvoker.convert(value, float.class);
    }

    /** JS sets attributes or styles. */
    public void updateProperties(Map<String, Object> props) {
        for (Map.Entry<String, Object> prop : props.entrySet()) {
            Method setter = findSetter(prop.getKey());
            if (setter != null) {
                MethodInvoker.invoke(this, setter, MethodInvoker.convert(prop.getValue(), setter.getParameterTypes()[0]));
            } else {
                setProperty(prop.getKey(), prop.getValue());
            }
        }
    }

    private Method findSetter(String name) {
        for (Method method : getClass().getMethods()) {
            WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
            if (prop != null && prop.name().equals(name) && method.getParameterTypes().length == 1) {
                return method;
            }
        }
        return null;
    }

    public void updateAttrs(WXComponent component) {
        mData.getAttrs().putAll(component.mData.getAttrs());
        updateProperties(component.mData.getAttrs());
    }

    public void updateStyles(Map<String, Object> styles) {
        mStyles.putAll(styles);
        updateProperties(styles);
    }

    public void updateExtra(Object extra) {
    }

    protected boolean setProperty(String key, Object param) {
        if ("backgroundColor".equals(key)) {
            setBackgroundColor(String.valueOf(param));
            return true;
        }
        return false;
    }

    public void setBackgroundColor(String color) {
        int c = WXResourceUtils.getColor(color);
        if (c != Integer.MIN_VALUE && mHost != null) {
            mHost.setBackgroundColor(c);
        }
    }

    public void fireEvent(String type) {
        fireEvent(type, null);
    }

    public void fireEvent(String type, Map<String, Object> params) {
        WXSDKManager.getInstance().fireEvent(getInstanceId(), getRef(), type, params, null);
    }

    public void notifyLayoutFinished() {
        onFinishLayout();
    }

    protected void onFinishLayout() {
    }

    public void bindData(WXComponent component) {
    }

    public void notifyAppearStateChange(String wxEventType, String direction) {
    }

    /**
     * Does nothing in this stub; the Weex SDK's destroy releases the component's host view and its
     * listeners.
     */
    public void destroy() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }

    public void onUserLeaveHint() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
