/*
 * Gives the Unity bridge two helpers: one moves work onto the Android main thread with any
 * exception contained, and one turns Unity's numeric ad position into a Gravity value for the ad
 * container.
 */
package com.prilaren.oxforunity;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;

/**
 * Threading and layout helpers for the Unity bridge.
 */
class Utils {

    private static final String TAG = "OxUnityUtils";

    /**
     * Runs at once on the UI thread, or is posted to it from any other thread. An exception thrown
     * by the task is logged, so it never reaches Unity's thread or crashes the game.
     */
    static void safelyRunOnUiThread(Runnable runnable) {
        // The wrapper is built before the thread check, so the catch covers both the direct path
        // and the posted one.
        Runnable safeRunnable = () -> {
            try {
                runnable.run();
            } catch (Exception e) {
                Log.e(TAG, "Failed to run on UI thread", e);
            }
        };
        // Comparing loopers identifies the main thread. Running inline there keeps the task in
        // step with the caller and avoids a needless post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            safeRunnable.run();
        } else {
            // A new Handler on the main looper each time; tasks posted this way run in the order
            // they were posted.
            new Handler(Looper.getMainLooper()).post(safeRunnable);
        }
    }

    /**
     * Maps Unity's ad position to the gravity of the ad container: 0 top left, 1 top center,
     * 2 top right, 3 centered, 4 center left, 5 center right, 6 bottom left, 7 bottom center,
     * 8 bottom right. A null or unknown position is bottom center.
     */
    static int getAdPosition(Integer adPosition) {
        // The null check comes first because a switch on a null Integer would throw when the value
        // is unboxed.
        if (adPosition == null) {
            return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        switch (adPosition) {
            case 0:
                return Gravity.TOP | Gravity.LEFT;
            case 1:
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case 2:
                return Gravity.TOP | Gravity.RIGHT;
            case 3:
                return Gravity.CENTER;
            case 4:
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case 5:
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case 6:
                return Gravity.BOTTOM | Gravity.LEFT;
            case 8:
                return Gravity.BOTTOM | Gravity.RIGHT;
            // Position 7, bottom center, has no case of its own and reaches this default, which
            // gives the same gravity.
            default:
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
    }
}
