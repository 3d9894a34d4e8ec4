// Stand-in for Unity's player: gives a plain focusable view and logs each call the activity makes.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class UnityPlayerForActivityOrService {
    public enum MemoryUsage { Medium, High, Critical }

    private final FrameLayout frameLayout;

    public UnityPlayerForActivityOrService(Context context, IUnityPlayerLifecycleEvents events) {
        if (context instanceof Activity) {
            UnityPlayer.currentActivity = (Activity) context;
        }
        // A plain FrameLayout that only logs input, whereas Unity's player renders the game into
        // its view.
        frameLayout = new FrameLayout(context) {
            // Keys reach Unity through the activity, whose onKeyDown and onKeyUp forward them here; the window's
            // own dispatch passes this view by, so the activity gets them first.
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                return false;
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                log("onKeyDown " + keyCode);
                return true;
            }

            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                log("onKeyUp " + keyCode);
                return true;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                log("onTouchEvent " + event.getAction());
                return true;
            }

            @Override
            public boolean onGenericMotionEvent(MotionEvent event) {
                log("onGenericMotionEvent " + event.getAction());
                return true;
            }
        };
        frameLayout.setFocusable(true);
        frameLayout.setFocusableInTouchMode(true);
    }

    private static void log(String msg) {
        Log.i("UnityPlayer", msg);
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    /**
     * This and the following lifecycle methods only log, whereas Unity's player pauses, resumes
     * and shuts down the engine.
     */
    public void destroy() {
        log("destroy");
    }

    public void onPause() {
        log("onPause");
    }

    public void onResume() {
        log("onResume");
    }

    public void onStop() {
        log("onStop");
    }

    public void newIntent(Intent intent) {
        log("newIntent " + intent);
    }

    public void windowFocusChanged(boolean hasFocus) {
        log("windowFocusChanged " + hasFocus);
    }

    public void configurationChanged(Configuration config) {
        log("configurationChanged " + config);
    }

    /**
     * Reports each event as handled but delivers none, whereas Unity's player passes it to the
     * engine.
     */
    public boolean injectEvent(InputEvent event) {
        log("injectEvent " + event);
        return true;
    }

    public void addPermissionRequest(PermissionRequest request) {
        log("addPermissionRequest " + request);
    }

    public void onTrimMemory(MemoryUsage usage) {
        log("onTrimMemory " + usage);
    }
}
