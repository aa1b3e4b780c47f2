/*
 * An activity that closes itself when it is started, or handed a new intent, carrying the boolean
 * extra "is_finish" set to true, or when it gets a broadcast with the finish action while it is
 * alive. onCreate reads a log tag from the intent, checks the finish extra, and then registers the
 * finish receiver. onDestroy unregisters that receiver again. The receiver holds the activity only
 * through a weak reference.
 */
package com.adsdk.android.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import com.adsdk.core.AdLogger;

import java.lang.ref.WeakReference;

public class FullScreenAdHelperActivity extends Activity {

    public BroadcastReceiver receiver;
    public String tag;

    public final void finishIfRequested() {
        if (getIntent().getBooleanExtra("is_finish", false)) {
            AdLogger.logDebugTagged(tag, "finish fullscreen ad helper activity.");
            finish();
        }
    }

    public final void registerFinishReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prilaren.intent.ACTION_FINISH");
        // The receiver gets only a weak reference, so a registered receiver does not keep this
        // activity from being garbage-collected.
        receiver = new ActivityFinishReceiver(this);
        registerReceiver(receiver, intentFilter);
    }

    public final void unregisterFinishReceiver() {
        // The null check and the reset below make a second call do nothing; unregistering a
        // receiver that is no longer registered would throw IllegalArgumentException.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        tag = getIntent().getStringExtra("tag");
        finishIfRequested();
        // The receiver is registered even when finish() was just called; onDestroy still
        // unregisters it.
        registerFinishReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdLogger.logDebugTagged(tag, "FullScreenAdHelperActivity destroy");
        unregisterFinishReceiver();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // finishIfRequested reads getIntent(), so the new intent must replace the launch intent
        // first, or its "is_finish" extra would be ignored.
        setIntent(intent);
        finishIfRequested();
    }

    public static class ActivityFinishReceiver extends BroadcastReceiver {
        public final WeakReference<Activity> activityRef;

        public ActivityFinishReceiver(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.prilaren.intent.ACTION_FINISH".equals(intent.getAction())) {
                Activity activity = activityRef.get();
                // The reference is null once the activity has been collected, and the broadcast is
                // then dropped.
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }
}
