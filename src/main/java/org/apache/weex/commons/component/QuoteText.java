/*
 * A text component drawn by a plain TextView that handles its value, color and textAlign props
 * itself and passes every other prop to WXComponent. Its update overrides log their input at error
 * level and then delegate unchanged.
 */
package org.apache.weex.commons.component;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXResourceUtils;

import java.util.Map;

public class QuoteText  extends WXComponent<TextView> {
    public QuoteText(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean lazy, BasicComponentData basicComponentData) {
        super(instance, parent, instanceId, lazy, basicComponentData);
    }

    public QuoteText(WXSDKInstance instance, WXVContainer parent, boolean lazy, BasicComponentData basicComponentData) {
        super(instance, parent, lazy, basicComponentData);
    }

    public QuoteText(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public QuoteText(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    @Override
    protected TextView initComponentHostView(Context context) {
        TextView view = new TextView(context);
        // The view is sized from the layout size known at creation, truncated to whole pixels; for
        // example, a height of 120.7 becomes 120.
        view.setHeight((int) getLayoutHeight());
        view.setWidth((int) getLayoutWidth());
        return view;
    }

    @Override
    public void updateAttrs(WXComponent component) {
        // Logs at error level on every call, whatever the content.
        Log.e("QuoteText", "updateAttrs: " + component.toString());
        super.updateAttrs(component);
    }

    @Override
    public void updateStyles(Map<String, Object> styles) {
        Log.e("QuoteText", "updateStyles: " + styles.toString());
        super.updateStyles(styles);
    }

    @Override
    public void updateExtra(Object extra) {
        Log.e("QuoteText", "updateExtra: " + extra.toString());
        super.updateExtra(extra);
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        // Each handled key returns true without calling the base class, so WXComponent does not
        // also process it.
        switch (key) {
            case "value":
                // Any value is shown through its toString form, so a number such as 42 shows as
                // 42.
                getHostView().setText(param.toString());
                return true;
            case "color":
                // A colour that cannot be read leaves the text colour as it was.
                int color = WXResourceUtils.getColor(param.toString());
                if (color != Integer.MIN_VALUE) getHostView().setTextColor(color);
                return true;
            case "textAlign":
                // left and right align to that side; any other value centers the text.
                String align = param.toString();
                // VIEW_START and VIEW_END follow the layout direction, so in a right-to-left
                // layout left aligns to the right edge.
                getHostView().setTextAlignment("left".equals(align) ? View.TEXT_ALIGNMENT_VIEW_START
                        : "right".equals(align) ? View.TEXT_ALIGNMENT_VIEW_END : View.TEXT_ALIGNMENT_CENTER);
                return true;
        }
        // Any other key, such as width or fontSize, goes to WXComponent's own handling.
        return super.setProperty(key, param);
    }
}
