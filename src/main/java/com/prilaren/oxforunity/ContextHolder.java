/*
 * Reads UnityPlayer.currentActivity again on every call, so both getters follow whatever activity
 * Unity publishes, and context() returns null exactly when that activity is null.
 */
package com.prilaren.oxforunity;

import android.app.Activity;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

/**
 * The activity that the Unity player publishes, and its application context. Both are null until
 * Unity has an activity.
 */
class ContextHolder {

    static Activity activity() {
        return UnityPlayer.currentActivity;
    }

    static Context context() {
        Activity activity = activity();
        return activity == null ? null : activity.getApplicationContext();
    }
}
