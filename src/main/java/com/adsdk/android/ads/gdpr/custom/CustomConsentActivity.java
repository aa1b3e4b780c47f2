/*
 * Hosts the consent screens and keeps the user's choice in useChoice until the activity is finally
 * destroyed, when the choice is written to preferences. It starts on the privacy page, or on the
 * option page when the "target_ui" extra is 1. The privacy page's "more" button pushes the option
 * page onto the back stack. Accept sets the choice to 1, save sets 1 or 0, and back leaves it as
 * loaded, and each of them finishes the activity.
 */
package com.adsdk.android.ads.gdpr.custom;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.adsdk.core.CustomConsentManager;
import com.adsdk.core.EventTracker;
import com.union.game.R;

public class CustomConsentActivity extends AppCompatActivity implements PrivacyFragment.ConsentPrivacyListener,
        ConsentOptionFragment.ConsentOptionsListener {

    /**
     * 用户选择:
     * 0: 不同意
     * 1: 同意
     * -1: 未配置
     */
    public int useChoice = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFinishOnTouchOutside(false);

        setContentView(R.layout.prilaren_consent_activity);

        // Starts from the stored value, so leaving by back without choosing saves what was already
        // there; on first launch that is -1.
        useChoice = CustomConsentManager.getInstance(this).getPreferences().getInt("pref_custom_consent_string", -1);

        int targetUi = getIntent().getIntExtra("target_ui", 0);

        // After recreation the fragment manager restores the fragment that was showing, so a
        // fragment is added only on first creation.
        if (savedInstanceState ==null) {
            if (targetUi == 1) {
                getSupportFragmentManager().beginTransaction().replace(R.id.ad_sdk_consent_container,
                        ConsentOptionFragment.newInstance(), ConsentOptionFragment.TAG).commitNow();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.ad_sdk_consent_container,
                        PrivacyFragment.newInstance(), PrivacyFragment.TAG).commitNow();
            }
        }

    }

    @Override
    public void onDestroy() {
        // Saving here covers every exit, including finish() from accept and save; the dismissal is
        // reported after. A configuration change only recreates the screen, so neither happens then.
        boolean closing = !isChangingConfigurations();
        if (closing) {
            saveConsentChoice(useChoice);
        }
        super.onDestroy();
        if (closing) {
            CustomConsentManager.getInstance(this).onDialogDismissed();
        }
    }

    @Override
    public void onAccept() {
        EventTracker.logLeveledEvent("click_sdk_consent_save_accept", null);
        useChoice = 1;
        finish();
    }

    @Override
    public void onMore() {
        EventTracker.logLeveledEvent("click_sdk_consent_more", null);
        showPrivacyFragment();
    }

    @Override
    public void openPolicy(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.prilaren_consent_consent_open_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reuses a ConsentOptionFragment already registered under its tag, or makes a new one, and
     * records the change on the back stack so back returns to the previous page. commitNow cannot
     * be combined with addToBackStack, so commit is used.
     */
    public final void showPrivacyFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(ConsentOptionFragment.TAG);
        if (f == null) {
            f = ConsentOptionFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction().
                replace(R.id.ad_sdk_consent_container, f, ConsentOptionFragment.TAG).addToBackStack(ConsentOptionFragment.TAG)
                .commit();
    }

    /**
     * The checkbox state is ignored here: back never changes useChoice, only save does.
     */
    @Override
    public void onBack(boolean usePersonalisedAd) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        EventTracker.logLeveledEvent("click_sdk_consent_back_key", null);
        // With an empty back stack, which happens on the privacy page or when the option page was
        // opened directly, back closes the screen; otherwise it pops back to the privacy page.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSave(boolean usePersonalisedAd) {
        EventTracker.logLeveledEvent(usePersonalisedAd ? "click_sdk_consent_save_accept" : "click_sdk_consent_save_reject",
                null);
        useChoice = usePersonalisedAd ? 1 : 0;
        finish();
    }

    /**
     * Any choice other than 1, including -1, is logged as a "no" event before the value is
     * written.
     */
    public final void saveConsentChoice(int choice) {
        if (choice == 1) {
            EventTracker.logLeveledEvent("consent_gdpr_yes", null);
        } else {
            EventTracker.logLeveledEvent("consent_gdpr_no", null);
        }
        SharedPreferences preferences = CustomConsentManager.getInstance(this).getPreferences();

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            int state = preferences.getInt("pref_custom_consent_string", -1);
            if (state == -1 && choice == -1) {
                editor.remove("pref_custom_consent_string").apply();
            }
            editor.putInt("pref_custom_consent_string", choice).apply();
        }
    }
}
