/*
 * Shows the privacy notice with the app's name filled in and passes the accept and "more" button
 * clicks to the host activity through ConsentPrivacyListener, which the host must implement. The
 * host decides what each click does to the stored choice, and nothing is saved here.
 */
package com.adsdk.android.ads.gdpr.custom;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.adsdk.core.EventTracker;
import com.adsdk.core.SystemInfoUtils;
import com.union.game.R;

/**
 * 隐私说明页面
 */
public class PrivacyFragment extends Fragment {

    public static final String TAG = "PrivacyFragment";
    public ConsentPrivacyListener callback;

    /**
     * Casting the host activity throws ClassCastException if it does not implement
     * ConsentPrivacyListener. The button handlers read callback only when clicked, after this has
     * run.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        callback = (ConsentPrivacyListener) getActivity();
        EventTracker.logLeveledEvent("show_sdk_consent_privacy", null);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.prilaren_consent_privacy_fragment, container, false);

        // 默认的产品名称
        String defaultAppName = getString(R.string.prilaren_consent_privacy_app_name_default);
        // 实际的产品名称
        String appName = SystemInfoUtils.getAppName(root.getContext());
        // Uses the bundled default name when the app name comes back null or empty.
        appName = TextUtils.isEmpty(appName) ? defaultAppName : appName;

        AppCompatTextView textView = root.findViewById(R.id.prilaren_consent_privacy_content);
        // The content resource is used as a format pattern with the app name as its only argument.
        textView.setText(String.format(getString(R.string.prilaren_consent_privacy_content), appName));

        root.findViewById(R.id.prilaren_consent_privacy_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAccept();
            }
        });
        root.findViewById(R.id.prilaren_consent_privacy_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onMore();
            }
        });
        return root;
    }

    /**
     * Event callbacks for the fragment to notify the caller
     */
    public interface ConsentPrivacyListener {

        void onAccept();

        void onMore();
    }

    public static PrivacyFragment newInstance() {
        return new PrivacyFragment();
    }
}
