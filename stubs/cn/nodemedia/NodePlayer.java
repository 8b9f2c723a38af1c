/*
 * Stand-in for the NodeMedia live player (no registry serves it; it decodes nothing). It keeps the
 * input URL and the audio, video and hardware flags, and reports its state changes to the delegate
 * on the main thread: 1000 connecting, 1001 playing starts, 1101 waiting for stream data (none
 * comes here), 1004 stopped.
 */
package cn.nodemedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NodePlayer {
    public static final int EVENT_CONNECTING = 1000;
    public static final int EVENT_PLAYING = 1001;
    public static final int EVENT_STOPPED = 1004;
    public static final int EVENT_BUFFERING = 1101;

    private final Handler main = new Handler(Looper.getMainLooper());
    private NodePlayerView playerView;
    private NodePlayerDelegate delegate;
    private String inputUrl;
    private boolean audioEnable = true;
    private boolean videoEnable = true;
    private boolean hwEnable;
    private boolean playing;

    public NodePlayer(Context context) {
    }

    public void setPlayerView(NodePlayerView playerView) {
        this.playerView = playerView;
    }

    public void setNodePlayerDelegate(NodePlayerDelegate delegate) {
        this.delegate = delegate;
    }

    public void setInputUrl(String inputUrl) {
        this.inputUrl = inputUrl;
    }

    public void setAudioEnable(boolean enable) {
        audioEnable = enable;
    }

    public void setVideoEnable(boolean enable) {
        videoEnable = enable;
    }

    public void setHWEnable(boolean enable) {
        hwEnable = enable;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int start() {
        if (inputUrl == null || inputUrl.isEmpty()) {
            return -1;
        }
        playing = true;
        report(EVENT_CONNECTING, inputUrl);
        report(EVENT_PLAYING, inputUrl);
        report(EVENT_BUFFERING, inputUrl);
        return 0;
    }

    public int stop() {
        if (playing) {
            playing = false;
            report(EVENT_STOPPED, inputUrl);
        }
        return 0;
    }

    public void release() {
        stop();
        delegate = null;
    }

    private void report(final int event, final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onEventCallback(NodePlayer.this, event, msg);
                }
            }
        });
    }
}
