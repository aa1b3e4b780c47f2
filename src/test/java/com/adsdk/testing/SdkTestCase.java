/*
 * Gives every Robolectric test a reset SDK and a running game activity. startGame uses reflection
 * to clear the static singletons of the SDK, the bridge and the library stubs. It then clears the
 * remote-config defaults and Unity's message log, and builds a resumed activity that UnityPlayer
 * exposes as the current one. Tests drive the code and read results back through helpers. These
 * inspect the stubs' recorded Firebase events, Adjust events and Unity messages, run the main
 * looper, or poll for messages from other threads. stopGame only detaches the activity from
 * UnityPlayer.
 */
package com.adsdk.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Robolectric test base: every singleton of the SDK and of the stand-ins starts afresh, a game
 * activity is running, and helpers read what the stand-ins received.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected Activity activity;

    @Before
    public void startGame() throws Exception {
        // Each pair is a class name and one of its static fields that holds state across tests; a
        // missing class or field fails every test at setup.
        String[][] singletons = {
                {"com.prilaren.oxforunity.OxUnityAdManager", "instance"},
                {"com.adsdk.android.ads.OxAdSdkManager", "instance"},
                {"com.adsdk.core.AppLovinSdkImpl", "instance"},
                {"com.adsdk.core.AdMobSdkImpl", "instance"},
                {"com.adsdk.core.GameLevelStore", "instance"},
                {"com.adsdk.core.KeywordsManager", "instance"},
                {"com.adsdk.core.OxTaPluginBridge", "instance"},
                {"com.adsdk.core.CustomConsentManager", "instance"},
                {"com.adsdk.core.ConsentManager", "provider"},
                {"com.adsdk.android.ads.gdpr.GdprPrefs", "prefs"},
                {"com.adsdk.core.ApsAdManager", "initialized"},
                {"com.applovin.sdk.AppLovinSdk", "instance"},
                {"com.applovin.sdk.AppLovinPrivacySettings", "hasUserConsent"},
                {"com.adjust.sdk.Adjust", "defaultInstance"},
                {"com.google.android.ump.ConsentInformation", "instance"},
                {"com.google.android.gms.ads.MobileAds", "initializationStatus"},
                {"com.google.firebase.analytics.FirebaseAnalytics", "instance"},
                {"com.amazon.device.ads.AdRegistration", "instance"},
        };
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            // A primitive boolean field cannot take null, so it is reset to false. Every other
            // field, including Boolean objects, is set to null.
            field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
        }
        System.clearProperty("stubs.subjectToGdpr");
        // With no arguments this installs an empty defaults map, so keys set by an earlier test
        // are not kept.
        remoteConfig();
        UnityPlayer.receivedMessages.clear();
        // setup() takes the activity through create, start and resume, so it is in the foreground
        // before any test code runs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @After
    public void stopGame() {
        UnityPlayer.currentActivity = null;
    }

    /**
     * Sets the remote config to these key/value pairs, as the host app's defaults.
     */
    protected static void remoteConfig(Object... keyValues) {
        Map<String, Object> defaults = new HashMap<>();
        // Arguments are read as key, value pairs. A non-String key throws ClassCastException, an
        // odd count throws an index error, and a repeated key keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            defaults.put((String) keyValues[i], keyValues[i + 1]);
        }
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
    }

    /**
     * Sets the app's manifest meta-data to these key/value pairs.
     */
    protected void metaData(Object... keyValues) {
        Bundle metaData = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            // Integers are stored as ints and every other value is cast to String, so any other
            // type, such as a Double, throws.
            if (value instanceof Integer) {
                metaData.putInt((String) keyValues[i], (Integer) value);
            } else {
                metaData.putString((String) keyValues[i], (String) value);
            }
        }
        // Written to both the activity's ApplicationInfo and the package manager's copy, so code
        // reading meta-data either way sees the same values.
        activity.getApplicationInfo().metaData = metaData;
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
    }

    protected static void idle() {
        // Runs every task already due on the main looper without moving the clock; idleFor also
        // advances the clock, so delayed tasks become due and run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits for the message of this type that Unity receives (the bridge sends from its own
     * threads), running the main looper meanwhile.
     */
    protected static JSONObject awaitUnity(String type) {
        // Polls for up to five seconds of wall time, draining the looper and sleeping 10 ms
        // between passes. Messages are never removed, so it returns the oldest message of the
        // type, and a second wait for that type returns the same message at once.
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            for (JSONObject message : unityMessages()) {
                if (type.equals(message.optString("type"))) {
                    return message;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // fail throws, so the return after it is never reached.
        fail("Unity never received " + type + "; it received " + unityMessages());
        return null;
    }

    protected static List<JSONObject> unityMessages() {
        List<JSONObject> messages = new ArrayList<>();
        // Each message Unity received is parsed as a JSON object; one that is not fails the test
        // with the raw text.
        for (String message : UnityPlayer.receivedMessages) {
            try {
                messages.add(new JSONObject(message));
            } catch (JSONException e) {
                throw new AssertionError(message, e);
            }
        }
        return messages;
    }

    protected static FirebaseAnalytics analytics() {
        return FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The params of every event of this name that Firebase Analytics received.
     */
    protected static List<Bundle> analyticsEvents(String name) {
        // Matched by exact name and kept in the order Firebase received them; a name never sent
        // gives an empty list.
        List<Bundle> events = new ArrayList<>();
        for (FirebaseAnalytics.Event event : analytics().events) {
            if (name.equals(event.name)) {
                events.add(event.params);
            }
        }
        return events;
    }

    /**
     * The helper that the bridge keeps for this ad id in the named map.
     */
    @SuppressWarnings("unchecked")
    protected static <T> T bridgeHelper(String mapName, String adId) throws Exception {
        // The bridge is reached by class name, and its private map through reflection. A missing
        // entry gives null, and a wrong T only fails where the caller uses the result.
        Object bridge = Class.forName("com.prilaren.oxforunity.OxUnityAdManager").getMethod("getInstance").invoke(null);
        Field field = bridge.getClass().getDeclaredField(mapName);
        field.setAccessible(true);
        return ((Map<String, T>) field.get(bridge)).get(adId);
    }

    protected static List<String> adjustTokens() {
        List<String> tokens = new ArrayList<>();
        // Tokens in the order Adjust tracked them, duplicates included.
        for (AdjustEvent event : Adjust.getDefaultInstance().trackedEvents) {
            tokens.add(event.eventToken);
        }
        return tokens;
    }
}
