/*
 * Wraps a NodePlayer live-stream player as a Weex component. Its host view is inflated from a
 * layout that holds the player view and an overlay panel, rl. Weex props supply the source URL and
 * the play or stop status, and JS methods mute, refresh, stop and toggle picture-in-picture.
 * Playback goes either to the inline player or, when PIPVideoManager reports it is playing, to the
 * picture-in-picture window. mPipCallback stops or restarts the inline player as that window shows
 * or hides. Player events fire a start event and switch rl's visibility.
 */
package org.apache.weex.commons.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.nodemedia.NodePlayer;
import cn.nodemedia.NodePlayerDelegate;
import cn.nodemedia.NodePlayerView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.commons.R;
import org.apache.weex.commons.WXBaseApplication;
import org.apache.weex.commons.util.pip.PIPCallback;
import org.apache.weex.commons.util.pip.PIPVideoManager;
import org.apache.weex.commons.util.pip.VideoStatus;

/**
 * Also acts as the player's delegate, so NodePlayer reports its events through onEventCallback.
 */
public class LiveVideo extends WXComponent<FrameLayout> implements NodePlayerDelegate {
    private RelativeLayout rl;
    /**
     * Stays null until initComponentHostView runs, and setPlaystatus ignores props until then.
     */
    private Activity mContext;
    /**
     * Static, so every LiveVideo instance shares one wake lock; a later "play" releases the lock
     * it replaces.
     */
    private static PowerManager.WakeLock wakeLock = null;
    /**
     * Fetched only if still null when the host view is created; playVideo and openPIP check it
     * before touching the inline player.
     */
    private PIPVideoManager pipVideoManager;
    private boolean screenKeep = true;
    /**
     * Read in onUserLeaveHint: when true, leaving the app tries to open picture-in-picture one
     * second later.
     */
    private boolean autoPictureInPicture;
    /**
     * When true, onActivityDestroy drops the callback and recycles the picture-in-picture manager.
     */
    private boolean enablePictureInPicture;

    public LiveVideo(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public LiveVideo(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    public LiveVideo(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, instanceId, isLazy, basicComponentData);
    }

    public LiveVideo(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    private NodePlayerView npv;
    private NodePlayer np;
    /**
     * Last URL from the src prop; refresh does nothing while it is null, and openPIP hands it to
     * the picture-in-picture manager.
     */
    private String liveSrc;
    private AudioManager audioManager;

    private boolean isMute = false;
    /**
     * Records the play state last requested through playStatus, not the player's real state;
     * setSrc and refresh restart playback only when it is true.
     */
    private boolean isPlaying = false;

    @Override
    protected FrameLayout initComponentHostView(Context context) {
        // The cast throws ClassCastException if the component is created with a context that is
        // not an Activity.
        mContext = (Activity) context;
        final LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.activity_live, null);
        rl = view.findViewById(R.id.rl_live);
        view.setBackgroundColor(Color.BLACK);
        npv = view.findViewById(R.id.live_player_view);

        // The player renders into npv through a SurfaceView, fitting the stream inside the view
        // with its aspect ratio kept, and uses hardware decoding.
        np = new NodePlayer(context);
        npv.setRenderType(NodePlayerView.RenderType.SURFACEVIEW);
        npv.setUIViewContentMode(NodePlayerView.UIViewContentMode.ScaleAspectFit);
        np.setPlayerView(npv);
        np.setNodePlayerDelegate(this);
        np.setHWEnable(true);
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (null == pipVideoManager) {
            pipVideoManager = PIPVideoManager.getInstance(context.getApplicationContext());
        }
        return (FrameLayout) view;
    }

    @Override
    protected void onFinishLayout() {
        super.onFinishLayout();
        Map<String, Object> params = new HashMap<>(1);
        params.put("enable", true);
        // Fired after every layout pass, always with enable set to true.
        fireEvent("onPictureInPictureEnable", params);
    }

    @Override
    public void bindData(WXComponent component) {
        super.bindData(component);
    }

    /**
     * Runs off the UI thread; resets the player's input to the stored URL and starts it only if
     * playStatus last asked for play.
     */
    @JSMethod(uiThread = false)
    public void refresh() {
        if (null != liveSrc) {
            np.setInputUrl(liveSrc);
            if (isPlaying) {
                np.start();
            }
        }
    }

    @JSMethod
    public void disableSound(boolean bMute) {
        if (bMute) {
            setPhoneSilent();
        } else {
            setPhoneNormal();
        }
    }

    /**
     * @return 判断是否是静音模式，true为静音，非静音模式则为false
     */
    public boolean isSilentMode() {
        // Vibrate and silent ringer modes both count as silent; throws if the host view was never
        // created, since audioManager is null until then.
        return audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    // 静音模式
    private void setPhoneSilent() {
        if (audioManager != null)
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        if (np != null) {
            np.setAudioEnable(false);
        }
    }

    // 非静音模式
    private void setPhoneNormal() {
        if (audioManager != null)
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
        if (np != null) {
            np.setAudioEnable(true);
        }
    }


    @JSMethod
    public void setVideoEnable(boolean bEnable) {
        np.setVideoEnable(bEnable);
    }

    @JSMethod
    public void setAudioEnable(boolean bEnable) {
        np.setAudioEnable(bEnable);
    }

    @Override
    public void notifyAppearStateChange(String wxEventType, String direction) {
        super.notifyAppearStateChange(wxEventType, direction);
    }

    @Override
    public void destroy() {
        // The player and the wake lock are released whether or not the player is playing.
        super.destroy();
        if (np != null) {
            np.release();
        }
        if (mContext!=null) {
            keepScreenOn(mContext, false);
        }
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        return super.setProperty(key, param);
    }

    @WXComponentProp(name = "src")
    public void setSrc(String tmpsrc) {
        liveSrc = tmpsrc;
        np.setInputUrl(liveSrc);
        if (isPlaying) {
            playVideo();
        }
    }

    @WXComponentProp(name = "screenKeepOn")
    public void setKeepScreenOn(boolean screenKeep) {
        this.screenKeep=screenKeep;
    }

    @WXComponentProp(name = "playStatus")
    public void setPlaystatus(String status) {
        // Values other than stop and play are ignored; stop brings rl back to visible.
        if (mContext != null)
            if (TextUtils.equals("stop", status)) {
                np.stop();
                isPlaying = false;
                rl.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("play", status)) {
                // Each "play" acquires a new wake lock in place of the previous one.
                keepScreenOn(mContext, true);
                isPlaying = true;
                playVideo();
            }
    }

    @WXComponentProp(name = "autoShowPictureInPicture")
    public void setAutoPictureInPicture(boolean enabled) {
        this.autoPictureInPicture=enabled;
    }

    @WXComponentProp(name = "enableAndroidPictureInPicture")
    public void setEnablePictureInPicture(boolean enabled) {
        this.enablePictureInPicture=enabled;
    }

    @JSMethod
    public void startPictureInPicture() {
        openPIP();
    }

    @JSMethod
    public void stopPictureInPicture() {
        pipVideoManager.hide(true);
    }

    @JSMethod
    public void release() {
        np.release();
    }

    /**
     * Switching on first releases any lock already held, so the static field never holds more than
     * one lock across instances; switching off does nothing when none is held.
     */
    public void keepScreenOn(Context context, boolean keepScreenOn) {
        if (keepScreenOn) {
            if (wakeLock != null) wakeLock.release();
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "SimpleComponentHolder");
            wakeLock.acquire();
        } else {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // After this, mPipCallback is null, so any later playVideo or openPIP on this instance
        // registers a null callback.
        if(enablePictureInPicture){
            this.mPipCallback=null;
            this.pipVideoManager.recycle();
        }
    }


    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        if(autoPictureInPicture){
            // The check runs one second later on the main thread, so picture-in-picture opens only
            // if the app is still in the background by then.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!WXBaseApplication.getInstance().appInForeground){
                        openPIP();
                    }
                }
            },1000);
        }
    }

    @JSMethod
    public void stopLive() {
        // Leaves isPlaying unchanged, so a later src change or refresh starts the player again if
        // playStatus was play.
        np.stop();
    }

    private void playVideo() {
        // While the picture-in-picture window plays, the inline player is not started; this
        // instance takes over the window's callback and reports status play instead.
        if (this.pipVideoManager.isPlaying()) {
            this.pipVideoManager.setCallback(mPipCallback);
            Map<String, Object> params = new HashMap<>();
            params.put("status", "play");
            fireEvent("onPictureInPictureStatus", params);
        } else {
            np.start();
        }
    }

    private void openPIP() {
        // Does nothing if a picture-in-picture video is already playing or the app lacks
        // permission to draw over other apps.
        if (this.pipVideoManager.isPlaying()) {
            return;
        }
        if (Settings.canDrawOverlays(getContext())) {
            this.pipVideoManager.setVideoUrl(this.liveSrc);
            this.pipVideoManager.setCallback(mPipCallback);
            this.pipVideoManager.show();
        }
    }

    /**
     * Keeps only one player running: a show status stops the inline player and reports play; any
     * other status restarts it, fires onClosePictureInPicture and reports pause.
     */
    private PIPCallback mPipCallback = new PIPCallback() {
        @Override
        public void onVideoStatusChanged(VideoStatus videoStatus) {
            Map<String, Object> params = new HashMap<>();
            if (videoStatus == VideoStatus.show) {
                np.stop();
                params.put("status", "play");
            } else {
                np.start();
                fireEvent("onClosePictureInPicture", null);
                params.put("status", "pause");
            }
            fireEvent("onPictureInPictureStatus", params);
        }
    };

    @Override
    public void onEventCallback(NodePlayer nodePlayer, final int event, String msg) {
        // Code 1001 also fires a start event on the UI thread carrying the code. Separately, codes
        // below 1100 make rl visible after 50 ms, and 1100 to 1103 hide it after 500 ms, each only
        // if rl is not already in that state when the event arrives. For example, 1001 fires start
        // and schedules showing, 1102 schedules hiding, and 1104 or above does neither.
        if (event == 1001) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> params = new HashMap<>(1);
                    params.put("start", true);
                    params.put("code", event);
                    fireEvent("start", params);
                }
            });
        }
        if (event < 1100 && rl.getVisibility() != View.VISIBLE) {
            // 开始播放, 隐藏背景和封面
            npv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rl.setVisibility(View.VISIBLE);
                }
            }, 50);
        }
        if (event >= 1100 && event <= 1103 && rl.getVisibility() != View.GONE) {
            // 播放暂停，显示背景和封面
            npv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rl.setVisibility(View.GONE);
                }
            }, 500);
        }
    }
}
