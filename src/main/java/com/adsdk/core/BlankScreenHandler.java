/*
 * Recovers from an ad that never displayed by starting the game's own activity class again with a
 * reorder flag.
 */
package com.adsdk.core;

import android.app.Activity;
import android.content.Intent;

/**
 * Handles an ad that never reported its display: the network's screen may still cover the game, so
 * the game's activity is brought back to the front.
 */
public class BlankScreenHandler {

    public static void handle(Activity activity) {
        AdLogger.logWarning("Blank ad screen, bringing " + activity.getClass().getSimpleName() + " back to the front.");
        Intent intent = new Intent(activity, activity.getClass());
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings a running instance of the activity forward instead
        // of creating a new one, so the game's state is kept.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }
}
