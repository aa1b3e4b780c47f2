/*
 * Drives GDPR consent end to end through OxUnityAdManager: checkConsent initializes the SDK, waits
 * for Unity's OnSdkInitializedCallback, only then runs initConsentManager, and reads
 * isSubjectToGDPR from the OnConsentCheckResult payload. With the MAX tool, showConsentDialog
 * starts CustomConsentActivity. openedScreen takes that activity from the started intents and
 * builds it under Robolectric, and click and close then drive it until it finishes itself. Each
 * choice is checked in three places that must agree: the int in CustomConsentManager's
 * preferences, AppLovinPrivacySettings, and the unity_gdpr_consent boolean. Tests set
 * stubs.subjectToGdpr before checkConsent because the check runs inside that call.
 */
package com.prilaren.oxforunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.gdpr.GDPRTool;
import com.adsdk.android.ads.gdpr.custom.CustomConsentActivity;
import com.adsdk.core.CustomConsentManager;
import com.adsdk.testing.SdkTestCase;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.union.game.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * GDPR consent through the Unity bridge, with the SDK's own screens on MAX and the UMP form.
 */
public class ConsentTest extends SdkTestCase {

    /**
     * Handed to initConsentManager. optionsPageOpensItsLinks expects the first link in the options
     * page note to open exactly this URL.
     */
    private static final String POLICY = "https://game.example/privacy";

    /**
     * Set by checkConsent, or directly in remoteConfiguredToolOverridesTheGame, so each test uses
     * it only after that call.
     */
    private OxUnityAdManager bridge;

    /**
     * The order matters: initConsentManager is called only after OnSdkInitializedCallback has been
     * awaited. The result is the isSubjectToGDPR field of the OnConsentCheckResult payload, which
     * tests either assert or ignore.
     */
    private boolean checkConsent(GDPRTool tool) throws Exception {
        bridge = OxUnityAdManager.getInstance();
        bridge.initializeSdk();
        awaitUnity("OnSdkInitializedCallback");
        bridge.initConsentManager(tool, POLICY);
        return awaitUnity("OnConsentCheckResult").getBoolean("isSubjectToGDPR");
    }

    /**
     * Starts the consent screen that the last call opened.
     */
    private ActivityController<CustomConsentActivity> openedScreen() {
        // getNextStartedActivity removes the intent it returns, so each launch can be read once
        // and a second read gives null, which privacyPageShowsOnlyWhileNoChoiceIsStored relies on.
        // The class check fails the test if the last call started some other activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomConsentActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the screen's views exist before findViewById.
        return Robolectric.buildActivity(CustomConsentActivity.class, intent).setup();
    }

    private static void click(ActivityController<CustomConsentActivity> screen, int id) {
        // performClick runs the listener at once, and idle() follows so the assertions after click
        // run only once that step is done.
        screen.get().findViewById(id).performClick();
        idle();
    }

    /**
     * The screen finished itself; the system destroys it.
     */
    private static void close(ActivityController<CustomConsentActivity> screen) {
        // Fails unless the screen called finish() itself. Only then is it walked through pause,
        // stop and destroy, the way the system tears down a finishing activity.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    private int storedChoice() {
        // -1 is what getInt returns when nothing is stored. The tests expect 1 after accepting or
        // saving with the box checked, and 0 after saving with it unchecked.
        return CustomConsentManager.getInstance(activity).getPreferences().getInt("pref_custom_consent_string", -1);
    }

    private boolean unityConsent() {
        // Reads false when the key is absent, so only a written true passes the assertTrue checks.
        // Mode 0 is MODE_PRIVATE.
        return activity.getSharedPreferences("PrilaRen_common_key_values", 0).getBoolean("unity_gdpr_consent", false);
    }

    @Test
    public void maxToolShowsTheSdkScreens() throws Exception {
        System.setProperty("stubs.subjectToGdpr", "true");
        assertTrue(checkConsent(GDPRTool.MAX));

        assertTrue(bridge.showConsentDialog(false));
        ActivityController<CustomConsentActivity> screen = openedScreen();
        // recreate() destroys and rebuilds the activity as a configuration change does. That
        // teardown must log no consent_dialog_dismissed event, and the rebuilt screen must still
        // take the accept click.
        screen.recreate();
        idle();
        assertTrue("a rotation keeps the screen open", analyticsEvents("consent_dialog_dismissed").isEmpty());
        click(screen, R.id.prilaren_consent_privacy_accept);
        close(screen);

        // Accepting sends OnConsentDialogDismiss to Unity and stores 1, which then reads as
        // consent in AppLovin and in the Unity preference.
        awaitUnity("OnConsentDialogDismiss");
        assertEquals(1, storedChoice());
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        assertTrue(unityConsent());
    }

    @Test
    public void umpToolShowsItsForm() throws Exception {
        System.setProperty("stubs.subjectToGdpr", "true");
        assertTrue(checkConsent(GDPRTool.GOOGLE_UMP));

        // With the UMP tool no CustomConsentActivity is built: the call returns true and the
        // dismiss callback follows on its own.
        assertTrue(bridge.showConsentDialog(false));
        awaitUnity("OnConsentDialogDismiss");
        // Clears the Unity messages received so far. The unforced call then returns false because
        // consent was already obtained, while the forced call below shows the form again and sends
        // another dismiss.
        UnityPlayer.receivedMessages.clear();
        assertFalse("consent is obtained", bridge.showConsentDialog(false));

        assertTrue(bridge.showConsentDialog(true));
        awaitUnity("OnConsentDialogDismiss");
    }

    @Test
    public void privacyPageShowsOnlyWhileNoChoiceIsStored() throws Exception {
        System.setProperty("stubs.subjectToGdpr", "true");
        checkConsent(GDPRTool.MAX);

        // The first call with nothing stored opens the privacy page, and More switches the same
        // activity to the options page, whose box starts checked.
        assertTrue(bridge.showConsentDialog(false));
        ActivityController<CustomConsentActivity> privacy = openedScreen();
        click(privacy, R.id.prilaren_consent_privacy_more);
        CheckBox personalised = privacy.get().findViewById(R.id.prilaren_consent_cb);
        assertTrue("More opens the options page, checked while nothing is stored", personalised.isChecked());
        // Unchecking before Save stores 0, which reads as no consent in AppLovin and in the Unity
        // preference.
        personalised.setChecked(false);
        click(privacy, R.id.prilaren_consent_save);
        close(privacy);
        assertEquals(0, storedChoice());
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
        assertFalse(unityConsent());

        // Once a choice is stored, the unforced call returns false and starts no activity, so
        // getNextStartedActivity gives null.
        assertFalse(bridge.showConsentDialog(false));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Forcing skips the privacy page and opens the options page, showing the stored 0 as an
        // unchecked box. Saving it checked replaces the stored value with 1.
        assertTrue(bridge.showConsentDialog(true));
        ActivityController<CustomConsentActivity> options = openedScreen();
        personalised = options.get().findViewById(R.id.prilaren_consent_cb);
        assertFalse("forced, the options page opens with the stored choice", personalised.isChecked());
        personalised.setChecked(true);
        click(options, R.id.prilaren_consent_save);
        close(options);
        assertEquals(1, storedChoice());
    }

    @Test
    public void optionsPageOpensItsLinks() throws Exception {
        System.setProperty("stubs.subjectToGdpr", "true");
        checkConsent(GDPRTool.MAX);
        bridge.showConsentDialog(true);
        CustomConsentActivity screen = openedScreen().get();

        TextView note = screen.findViewById(R.id.prilaren_consent_note);
        // Collects every ClickableSpan across the whole note text. The first one must open POLICY,
        // the URL given to initConsentManager, seen as the data of the next started intent.
        ClickableSpan[] links = ((Spanned) note.getText()).getSpans(0, note.getText().length(), ClickableSpan.class);
        links[0].onClick(note);
        assertEquals(POLICY, shadowOf(screen).getNextStartedActivity().getDataString());

        ListView demandLinks = screen.findViewById(R.id.prilaren_consent_demand_links);
        // Row 0 of the demand links list must open the first entry of the
        // prilaren_consent_demand_links string array.
        String firstLink = activity.getResources().getStringArray(R.array.prilaren_consent_demand_links)[0];
        demandLinks.performItemClick(null, 0, 0);
        assertEquals(firstLink, shadowOf(screen).getNextStartedActivity().getDataString());

        // With checkActivities(true), Robolectric throws ActivityNotFoundException for intents no
        // activity resolves. The same row click now fails to open, and the screen must show the
        // prilaren_consent_consent_open_failed toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        demandLinks.performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.prilaren_consent_consent_open_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userOutsideGdprSeesNoDialog() throws Exception {
        // stubs.subjectToGdpr is not set here, so the check reports false, and even a forced
        // showConsentDialog is refused.
        assertFalse(checkConsent(GDPRTool.MAX));
        assertFalse(bridge.showConsentDialog(true));
    }

    @Test
    public void consentReachesThePlatformAndUnityStore() throws Exception {
        checkConsent(GDPRTool.MAX);
        // setHasUserConsent writes the consent without any dialog, both to AppLovin and to the
        // unity_gdpr_consent preference.
        bridge.setHasUserConsent(true);
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        assertTrue(unityConsent());
    }

    @Test
    public void remoteConfiguredToolOverridesTheGame() throws Exception {
        // gdpr_tool is set to 1 remotely before init, and onRemoteConfigFetchCompleted runs before
        // initConsentManager. The consent_init event then reports platform google even though
        // GDPRTool.MAX was passed.
        remoteConfig("gdpr_tool", 1);
        bridge = OxUnityAdManager.getInstance();
        bridge.initializeSdk();
        awaitUnity("OnSdkInitializedCallback");
        OxAdSdkManager.getInstance().onRemoteConfigFetchCompleted();

        bridge.initConsentManager(GDPRTool.MAX, POLICY);
        awaitUnity("OnConsentCheckResult");
        assertEquals("google", analyticsEvents("consent_init").get(0).getString("platform"));
    }

    @Test
    public void consentScreenEventsFollowTheEventLevel() throws Exception {
        System.setProperty("stubs.subjectToGdpr", "true");
        // At ad_event_level 1, opening the privacy page logs no show_sdk_consent_privacy. The back
        // press finishes the screen, which close checks.
        remoteConfig("ad_event_level", 1);
        checkConsent(GDPRTool.MAX);
        bridge.showConsentDialog(false);
        ActivityController<CustomConsentActivity> privacy = openedScreen();
        assertTrue(analyticsEvents("show_sdk_consent_privacy").isEmpty());
        privacy.get().onBackPressed();
        close(privacy);

        // Raised to 2, opening the options page logs show_sdk_consent_option exactly once.
        remoteConfig("ad_event_level", 2);
        bridge.showConsentDialog(true);
        openedScreen();
        assertEquals(1, analyticsEvents("show_sdk_consent_option").size());
    }
}
