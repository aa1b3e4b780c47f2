/*
 * Gives an ad helper default methods to cover the game with FullScreenAdHelperActivity while a
 * full-screen ad runs and to remove it again. The start passes the tag on as an extra, and the
 * finish is an ACTION_FINISH broadcast limited to this app's package.
 */
package com.adsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.adsdk.android.ads.FullScreenAdHelperActivity;

/**
 * Starts the helper activity that covers the game while a full-screen ad is shown, and finishes it
 * through the activity's finish broadcast.
 */
public interface HelperActivityHost {

    String ACTION_FINISH = "com.prilaren.intent.ACTION_FINISH";

    default void startHelperActivity(Context context, String tag) {
        AdLogger.logDebugTagged(tag, "start fullscreen ad helper activity.");
        Intent intent = new Intent(context, FullScreenAdHelperActivity.class);
        intent.putExtra("tag", tag);
        if (!(context instanceof Activity)) {
            // A context that is not an activity cannot start an activity without
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    default void finishHelperActivity(Context context, String tag) {
        context.sendBroadcast(new Intent(ACTION_FINISH).setPackage(context.getPackageName()));
    }
}
