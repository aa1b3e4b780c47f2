/*
 * Starts the ad SDK through OxUnityAdManager and checks what it tells Unity and which backend
 * comes up. initializeSdk brings up AppLovinSdkImpl with mediation provider max, and initialSdk(1)
 * brings up AdMobSdkImpl instead. With no Unity activity, nothing starts and no message is sent.
 * The tests also trace how the platform is chosen: from a default, to a persisted choice, to
 * switches and remote config.
 */
package com.prilaren.oxforunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.core.AdMobSdkImpl;
import com.adsdk.core.AppLovinSdkImpl;
import com.adsdk.testing.SdkTestCase;
import com.amazon.device.ads.AdRegistration;
import com.applovin.sdk.AppLovinSdk;
import com.pubmatic.sdk.openwrap.core.OpenWrapSDK;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

public class SdkInitializationTest extends SdkTestCase {

    @Test
    public void initializeSdkOnMaxTellsUnity() {
        OxUnityAdManager bridge = OxUnityAdManager.getInstance();

        bridge.initializeSdk();

        awaitUnity("OnSdkInitializedCallback");
        assertTrue(bridge.isSdkInitialized());
        assertTrue(AppLovinSdkImpl.getInstance().isSdkInitialed());
        assertEquals("OxAdSdk v1.0.0", bridge.getSdkVersion());
        assertEquals("max", AppLovinSdk.getInstance(activity).getMediationProvider());
        assertFalse("without an aps.appid APS is not registered", AdRegistration.isInitialized());
        // The OpenWrap store URL is the Play Store details URL with the app's package name
        // appended.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                OpenWrapSDK.getApplicationInfo().getStoreURL().toString());
    }

    @Test
    public void initialSdkOnAdMobTellsUnity() {
        OxUnityAdManager bridge = OxUnityAdManager.getInstance();

        bridge.initialSdk(1);

        awaitUnity("OnSdkInitializedCallback");
        assertTrue(bridge.isSdkInitialized());
        assertTrue(AdMobSdkImpl.getInstance().isSdkInitialed());
        assertFalse(AppLovinSdkImpl.getInstance().isSdkInitialed());
        assertEquals(1, OxUnityAdManager.getPlatform());
    }

    @Test
    public void withoutActivityNothingIsSent() {
        // With UnityPlayer.currentActivity cleared, initializeSdk leaves the SDK uninitialized and
        // Unity receives no message.
        UnityPlayer.currentActivity = null;
        OxUnityAdManager bridge = OxUnityAdManager.getInstance();

        bridge.initializeSdk();
        idle();

        assertFalse(bridge.isSdkInitialized());
        assertTrue(unityMessages().isEmpty());
    }

    @Test
    public void platformFollowsDefaultUntilOneIsPersistedAndSwitches() {
        OxUnityAdManager bridge = OxUnityAdManager.getInstance();
        // The default applies until a platform is persisted: after setDefaultMediationPlatform(1),
        // getPlatform gives 1, and initialSdk(0) then overrides it with 0.
        bridge.setDefaultMediationPlatform(1);
        assertEquals(1, OxUnityAdManager.getPlatform());

        bridge.initialSdk(0);
        awaitUnity("OnSdkInitializedCallback");
        assertEquals(0, OxUnityAdManager.getPlatform());

        UnityPlayer.receivedMessages.clear();
        // Switching brings up AdMobSdkImpl and tells Unity again. Switching to the platform
        // already in use still sends OnSdkInitializedCallback.
        bridge.switchMediationPlatform(1);
        awaitUnity("OnSdkInitializedCallback");
        assertEquals(1, OxUnityAdManager.getPlatform());
        assertTrue(AdMobSdkImpl.getInstance().isSdkInitialed());

        UnityPlayer.receivedMessages.clear();
        bridge.switchMediationPlatform(1);
        awaitUnity("OnSdkInitializedCallback");
    }

    @Test
    public void remoteConfigChoosesThePlatform() {
        // ad_md_style 1 switches to platform 1 and initializes it; a value of 7 makes the same
        // call return 0.
        remoteConfig("ad_md_style", 1);
        OxAdSdkManager manager = OxAdSdkManager.getInstance();

        assertEquals(1, manager.switchMediationPlatformByRemoteConfig(activity, null));
        idle();
        assertEquals(1, manager.getMediationPlatform(activity));
        assertTrue(manager.isSdkInitialed());

        remoteConfig("ad_md_style", 7);
        assertEquals(0, manager.switchMediationPlatformByRemoteConfig(activity, null));
    }
}
