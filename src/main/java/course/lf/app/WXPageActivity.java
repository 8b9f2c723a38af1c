package course.lf.app;

import android.content.IntentFilter;
import android.os.Bundle;

import course.lf.app.receiver.BackgroundReceiver;

import java.util.HashMap;

import org.apache.weex.commons.SimpleWeexActivity;
import org.apache.weex.commons.WXBaseApplication;

/**
 * A Weex page opened by its URL, the data of the intent. It tells the page when the app goes to the
 * background ("viewPause") and comes back ("viewResume").
 */
public class WXPageActivity extends SimpleWeexActivity {
    private final BackgroundReceiver backgroundReceiver = new BackgroundReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(backgroundReceiver, new IntentFilter(WXBaseApplication.ACTION_RUN_BACK));
        // Without a data URL nothing renders, and the page stays empty.
        if (getIntent().getData() != null) {
            renderPageByURL(getIntent().getData().toString());
        }
    }

    public void sendViewPause() {
        // An empty map, because the event carries no data to the page.
        mInstance.fireGlobalEventCallback("viewPause", new HashMap<String, Object>());
    }

    public void sendViewResume() {
        mInstance.fireGlobalEventCallback("viewResume", new HashMap<String, Object>());
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(backgroundReceiver);
        super.onDestroy();
    }
}
