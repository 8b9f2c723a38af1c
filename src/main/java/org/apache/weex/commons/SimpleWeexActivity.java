/*
 * Base activity for Weex pages that, after the parent's onCreate, makes the window's content view
 * the render container; its render-success and exception callbacks only defer to
 * AbstractWeexActivity, leaving subclasses a place to override them.
 */
package org.apache.weex.commons;

import android.os.Bundle;

import com.taobao.weex.WXSDKInstance;

/**
 * A base activity to render weex page.
 */
public abstract class SimpleWeexActivity extends AbstractWeexActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(findViewById(android.R.id.content));
    }


    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        super.onRenderSuccess(instance, width, height);

    }


    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        super.onException(instance, errCode, msg);

    }
}
