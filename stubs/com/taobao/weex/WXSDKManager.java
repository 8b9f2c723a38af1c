/*
 * Stand-in for the Weex SDK (no registry serves it). It runs no JS: what native code sends back to
 * the JS side (component events, global events, callback results) is kept here, in order, for
 * whoever plays the JS side to read.
 */
package com.taobao.weex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WXSDKManager {
    public static final String EVENT = "event";
    public static final String GLOBAL_EVENT = "globalEvent";
    public static final String CALLBACK = "callback";

    private static final WXSDKManager INSTANCE = new WXSDKManager();
    private final List<Sent> sent = new ArrayList<>();

    /** One message to the JS side: kind, page, component ref (events only), event name or callback id, data. */
    public static final class Sent {
        public final String kind;
        public final String instanceId;
        public final String ref;
        public final String type;
        public final Object data;

        Sent(String kind, String instanceId, String ref, String type, Object data) {
            this.kind = kind;
            this.instanceId = instanceId;
            this.ref = ref;
            this.type = type;
            this.data = data;
        }

        @Override
        public String toString() {
            return kind + " " + type + (ref == null ? "" : " from " + ref) + " to page " + instanceId + ": " + data;
        }
    }

    public static WXSDKManager getInstance() {
        return INSTANCE;
    }

    public void fireEvent(String instanceId, String ref, String type, Map<String, Object> params,
                          Map<String, Object> domChanges) {
        send(EVENT, instanceId, ref, type, params);
    }

    public synchronized void send(String kind, String instanceId, String ref, String type, Object data) {
        sent.add(new Sent(kind, instanceId, ref, type, data));
    }

    /** All that was sent to JS so far, oldest first. */
    public synchronized List<Sent> getSent() {
        return new ArrayList<>(sent);
    }

    /** The newest message of the given event name or callback id, or null. */
    public synchronized Sent last(String type) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).type.equals(type)) {
                return sent.get(i);
            }
        }
        return null;
    }

    public synchronized void clearSent() {
        sent.clear();
    }
}
