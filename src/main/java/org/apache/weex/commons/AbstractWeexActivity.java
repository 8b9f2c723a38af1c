/*
 * Hosts one Weex page per activity: it creates a WXSDKInstance in onCreate, renders a bundle URL
 * into it, and places the rendered view into the container set by the subclass. While the activity
 * lives, its instance sits in AppData.pushList, added at creation and removed at destruction, so
 * the list holds live instances in creation order. Each lifecycle and permission callback is
 * passed to the instance after the framework's own handling.
 */
package org.apache.weex.commons;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.AppData;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;

/**
 * An activity that shows one Weex page: it renders a bundle URL into its container, keeps its
 * instance in AppData.pushList while it lives, and hands its lifecycle on to the instance.
 */
public abstract class AbstractWeexActivity extends AppCompatActivity implements IWXRenderListener {
    protected WXSDKInstance mInstance;
    private ViewGroup mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One instance per onCreate; mInstance is non-null for every later callback.
        mInstance = new WXSDKInstance(this);
        mInstance.registerRenderListener(this);
        // Added here and removed in onDestroy, so pushList order follows page creation, newest
        // last.
        AppData.pushList.add(mInstance);
    }

    public void setContainer(ViewGroup container) {
        mContainer = container;
    }

    /**
     * The activity's simple class name serves as the page name; no options or initial JSON data
     * are passed.
     */
    protected void renderPageByURL(String url) {
        mInstance.renderByUrl(getClass().getSimpleName(), url, null, null);
    }

    /**
     * Replaces whatever the container held. If setContainer was not called before rendering
     * finishes, the rendered view is not shown.
     */
    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.addView(view);
        }
    }

    /**
     * Render and refresh results and errors are ignored here; subclasses override these to react.
     */
    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        mInstance.onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mInstance.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mInstance.onActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mInstance.onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed from pushList before the instance is destroyed, so the list no longer holds it
        // once destruction starts.
        AppData.pushList.remove(mInstance);
        mInstance.onActivityDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        mInstance.onUserLeaveHint();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
