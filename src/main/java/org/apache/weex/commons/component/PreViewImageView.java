/*
 * An image component whose host view is an ImageTouchView instead of WXImage's default view; a
 * double tap on that view reaches JS as a click event.
 */
package org.apache.weex.commons.component;

import android.content.Context;
import android.widget.ImageView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXImage;
import com.taobao.weex.ui.component.WXVContainer;

import org.apache.weex.commons.view.ImageTouchView;

public class PreViewImageView extends WXImage {


    public PreViewImageView(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean lazy, BasicComponentData basicComponentData) {
        super(instance, parent, instanceId, lazy, basicComponentData);
    }
    public PreViewImageView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected ImageView initComponentHostView(Context context) {
        ImageTouchView imageView = new ImageTouchView(context);
        // Listeners registered in JS for click are triggered by this view's double taps.
        imageView.setOnDoubleListener(new ImageTouchView.OnDoubleListener() {
            @Override
            public void onDoubleClick() {
                fireEvent("click");
            }
        });
        return imageView;
    }

}
