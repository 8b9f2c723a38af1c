/*
 * Runs one floating live-video window through a lazily created singleton that binds to
 * PIPWindowService. On show it builds a player layout on the main thread and hands it to the
 * service to place over other apps. show may arrive before the binding completes; in that case the
 * show flag is set, and the connection callback builds the window once the service arrives. Taps
 * on the window reveal restore and close controls that lead to hide, which releases the player and
 * removes the view. Each change goes to a weakly held PIPCallback or, when none is set, out as a
 * global pictureInPictureEvent on the first Weex instance in AppData.pushList.
 */
package org.apache.weex.commons.util.pip;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import cn.nodemedia.NodePlayer;
import cn.nodemedia.NodePlayerDelegate;
import cn.nodemedia.NodePlayerView;

import com.taobao.weex.AppData;
import com.taobao.weex.WXSDKInstance;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.weex.commons.R;
import org.apache.weex.commons.WXBaseApplication;

public class PIPVideoManager {
   private static PIPVideoManager INSTANCE;
   private static final String TAG = "PIPVideoManager";
   /**
    * True between onServiceConnected and onServiceDisconnected; show builds the window directly
    * only while it holds.
    */
   private boolean isConnected;
   private PIPWindowService mPipWindowService;
   private final Context mContext;
   /**
    * Whether the window is meant to be visible: set by show, cleared inside hide's main-thread
    * runnable, and read by the connection callback to build a deferred window.
    */
   private boolean show;
   /**
    * Held weakly so the manager does not keep a page's callback alive; recycle clears it.
    */
   private WeakReference<PIPCallback> callBackWeakReference;
   private PIPLayout mPIPLayout;
   private View liveView;
   private String videoUrl;
   private NodePlayerView nodePlayerView;
   private NodePlayer nodePlayer;
   /**
    * All view and player work is posted here, so callers may be on any thread.
    */
   private final Handler mHandler = new Handler(Looper.getMainLooper());
   private View controlView;
   /**
    * True while the restore and close controls are visible; it stops repeated taps from scheduling
    * more timers.
    */
   private boolean showControlView;

   private PIPVideoManager(Context context) {
      mContext = context;
      // Binding starts the service if needed; mServiceConnection is already set because field
      // initializers run before the constructor body.
      context.bindService(new Intent(context, PIPWindowService.class), mServiceConnection,
            Context.BIND_AUTO_CREATE);
   }

   public static PIPVideoManager getInstance(Context context) {
      if (INSTANCE == null) {
         INSTANCE = new PIPVideoManager(context);

      }
      return INSTANCE;
   }

   private final ServiceConnection mServiceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
         PIPWindowService.PIPServiceBinder binder = (PIPWindowService.PIPServiceBinder) service;
         mPipWindowService = binder.getService();
         isConnected = true;
         // Completes a show that arrived before the binding did.
         if (show) {
            showVideo();
         }
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
         isConnected = false;
      }
   };

   /**
    * isRestore tells the restore button from the close button: only a restore can bring the app
    * forward or, with no callback set, fire the hide event.
    */
   public void hide(boolean isRestore) {
      if (!show) {
         return;
      }
      runOnUIThread(new Runnable() {
         @Override
         public void run() {
            // Runs on the main thread after showVideo's posted runnable, if the service had
            // connected by then; otherwise no views were made and there is nothing to remove.
            if (nodePlayer != null) {
               nodePlayer.release();
               nodePlayerView.clearAnimation();
               mPipWindowService.removeView(mPIPLayout);
            }
            show = false;
            PIPCallback callback = getCallback();
            if (callback == null) {
                if (isRestore) {
                    fireEvent(false);
                }
            }else {
               // A restore while the app is in the background first brings its task to the front.
               if (!WXBaseApplication.getInstance().appInForeground && isRestore) {
                  moveToFront();
               }
               callback.onVideoStatusChanged(VideoStatus.hide);
            }
         }
      });
   }

   private void moveToFront() {
      ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
      // Moves the first of up to 100 running tasks whose top activity belongs to this app, then
      // also starts the launch intent with brought-to-front flags so the app resumes.
      for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(100)) {
         if (task.topActivity.getPackageName().equals(mContext.getPackageName())) {
            am.moveTaskToFront(task.id, ActivityManager.MOVE_TASK_WITH_HOME);
            break;
         }
      }
      // Bring recent apps to front if app is in background
      Intent resumeIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
      if(resumeIntent != null){
         resumeIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
      }
      try {
         mContext.startActivity(resumeIntent);
      } catch (ActivityNotFoundException ex) {
         Log.w(TAG, "Unable to launch recent activity", ex);
      }
   }

   /**
    * Calling show again while shown builds no second window, but the event and callback fire
    * again. If the service is not connected yet, onServiceConnected builds the window later
    * because show is set here.
    */
   public void show() {
      if (isConnected && !show) {
         showVideo();
      }
      fireEvent(true);
      show = true;
      PIPCallback callback = getCallback();
      if(callback!=null){
         callback.onVideoStatusChanged(VideoStatus.show);
      }
   }


   /**
    * Reports the requested window state, not whether the player is actually playing.
    */
   public boolean isPlaying() {
      return show;
   }

   public void setVideoUrl(String videoUrl) {
      this.videoUrl = videoUrl;
   }

   public void setCallback(PIPCallback callback) {
      callBackWeakReference = new WeakReference<>(callback);
   }

   public void recycle() {
      callBackWeakReference = null;
   }

   private void showVideo() {
      runOnUIThread(new Runnable() {
         @Override
         public void run() {
            mPIPLayout = new PIPLayout(mContext);
            liveView = View.inflate(mContext, R.layout.pip_video_layout, null);
            controlView = liveView.findViewById(R.id.control);
            mPIPLayout.addView(liveView);
            // Places the layout at x 100, y 1000 with width 888 and height 500, measured from the
            // top-left corner by PIPWindowService.
            mPipWindowService.addView(mPIPLayout, 100, 1000, 888, 500);
            nodePlayerView = liveView.findViewById(R.id.pip_player_view);

            nodePlayer = new NodePlayer(mContext);
            nodePlayer.setPlayerView(nodePlayerView);
            nodePlayerView.setRenderType(NodePlayerView.RenderType.SURFACEVIEW);
            nodePlayerView.setUIViewContentMode(NodePlayerView.UIViewContentMode.ScaleAspectFit);
            nodePlayer.setPlayerView(nodePlayerView);
            nodePlayer.setNodePlayerDelegate(new NodePlayerDelegate() {
               @Override
               public void onEventCallback(NodePlayer nodePlayer, int event, String msg) {

               }
            });
            nodePlayer.setHWEnable(true);
            // Plays whatever URL setVideoUrl stored before this runnable ran; a later setVideoUrl
            // does not affect a running player.
            nodePlayer.setInputUrl(videoUrl);
            nodePlayer.start();
            // The listeners need mPIPLayout and controlView, so this call must follow their
            // creation above.
            initEvent();
         }
      });
   }


   private void initEvent() {
      mPIPLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            setControlView(true);
         }
      });
      controlView.findViewById(R.id.pip_restore_btn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            hide(true);
         }
      });
      controlView.findViewById(R.id.pip_close_btn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            hide(false);
         }
      });
   }

   /**
    * The parameter show shadows the field. A tap posts an immediate runnable that shows the
    * controls and schedules this method with false, which hides them 2000 ms later; taps while
    * they are visible return early, so the timer is not extended.
    */
   private void setControlView(boolean show) {
      if (showControlView && show) {
         return;
      }
      mHandler.postDelayed(new Runnable() {
         @Override
         public void run() {
            showControlView = show;
            if (show){
               setControlView(false);
            }
            controlView.setVisibility(show?View.VISIBLE:View.GONE);
         }
      }, show ? 0 : 2000);
   }

   private PIPCallback getCallback(){
      return callBackWeakReference == null ? null : callBackWeakReference.get();
   }

   private void fireEvent(boolean show){
      // Uses the first instance in AppData.pushList as the event target.
      WXSDKInstance wxsdkInstance = AppData.pushList.get(0);
      // The global event stands in for the callback, so it is sent only when no callback is
      // registered.
      if(wxsdkInstance != null && getCallback()==null){
         Map<String, Object> param = new HashMap<>(1);
         param.put("data", show?"show":"hide");
         wxsdkInstance.fireGlobalEventCallback("pictureInPictureEvent", param);
      }
   }

   private void runOnUIThread(Runnable runnable) {
      mHandler.post(runnable);
   }
}
