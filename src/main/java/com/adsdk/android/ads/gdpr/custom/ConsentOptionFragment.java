/*
 * Shows the personalised-ads option page: a checkbox preset from the stored consent choice, a note
 * whose policy phrase opens the privacy policy URL, and a list of partner links. A tap on a link,
 * back or save goes to the hosting activity through ConsentOptionsListener, with the link text or
 * the checkbox's current state, and this fragment never writes the choice itself. The listener is
 * taken from the activity once it is created, so the host must implement the interface.
 */
package com.adsdk.android.ads.gdpr.custom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.adsdk.core.CustomConsentManager;
import com.adsdk.core.EventTracker;
import com.union.game.R;

/**
 * 个性化广告同意选项页面
 */
public class ConsentOptionFragment extends Fragment {

    public static final String TAG = "ConsentOptionFragment";

    /**
     * Set in onActivityCreated; the click handlers below read it only at click time, so it is
     * assigned by then.
     */
    public ConsentOptionsListener listener;
    public AppCompatCheckBox consentCheckBox;

    /**
     * Casts the host activity to ConsentOptionsListener, so a host that does not implement it
     * throws ClassCastException here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener = (ConsentOptionsListener) getActivity();
        EventTracker.logLeveledEvent("show_sdk_consent_option", null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.prilaren_consent_fragment, container, false);
        SharedPreferences preferences = CustomConsentManager.getInstance(root.getContext()).getPreferences();
        // The default of 1 means a missing key shows the box checked, and -1 is treated the same
        // way; only a stored 0 leaves it unchecked. For example, stored 0 gives useCheck false and
        // stored -1 gives true.
        int useChoice = preferences.getInt("pref_custom_consent_string", 1);
        boolean useCheck = useChoice == 1 || useChoice == -1;
        // Grab the view for the checkbox
        consentCheckBox = root.findViewById(R.id.prilaren_consent_cb);
        // Set the checked state
        consentCheckBox.setChecked(useCheck);

        // Consent Note and Link List
        TextView tv = root.findViewById(R.id.prilaren_consent_note);
        tv.setText(buildNote());
        // The ClickableSpan set in buildNote only receives taps when this movement method is
        // installed on the TextView.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        ListView listView = root.findViewById(R.id.prilaren_consent_demand_links);

        LinkArrayAdapter<String> adapter = new LinkArrayAdapter<>(root.getContext(), R.layout.prilaren_consent_links_item,
                getResources().getStringArray(R.array.prilaren_consent_demand_links));

        listView.setAdapter(adapter);

        // Set a click listener on the list item
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list items are the link strings themselves, so the tapped row's text is the
                // value handed to openPolicy.
                String link = adapter.getItem(position);
                listener.openPolicy(link);
            }
        });

        root.findViewById(R.id.prilaren_consent_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and save both report the current checkbox state, and what happens to it is
                // decided by the listener.
                listener.onBack(consentCheckBox.isChecked());
            }
        });

        root.findViewById(R.id.prilaren_consent_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSave(consentCheckBox.isChecked());
            }
        });

        return root;
    }

    /**
     * Create a NOTE string with a clickable link to the GDPR Policy
     *
     * @return NOTE as a Spannable string
     */
    public final SpannableString buildNote() {
        String note = getString(R.string.prilaren_consent_consent_note);
        final String policyUrl = CustomConsentManager.getPrivacyPolicyUrl();

        // With no policy URL the note is returned with no link styling at all.
        if (TextUtils.isEmpty(policyUrl)) {
            return new SpannableString(note);
        }

        SpannableString spannableString = new SpannableString(note);
        String target = getString(R.string.prilaren_consent_consent_policy);
        // Only the first occurrence of the policy phrase is linked. If the note does not contain
        // it, start is -1, no spans are added and end is never used.
        int start = note.indexOf(target);
        int end = start + target.length();

        if (start != -1) {
            // Set the link style
            spannableString.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Set a click listener on the link text
            spannableString.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse(policyUrl);
                    // Opens the policy URL in whatever app handles ACTION_VIEW for it, as a new
                    // task.
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setData(uri);
                    startActivity(intent);
                }

            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Set the link color
            Context ctx = getContext();
            // When the fragment has no context, the color span is skipped, so the phrase stays
            // underlined and clickable but keeps the note's color.
            if (ctx != null) {
                int linkColor = ctx.getResources().getColor(R.color.prilaren_consent_link_color);
                spannableString.setSpan(new ForegroundColorSpan(linkColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    /**
     * View a TextView as a link
     *
     * @param <String> Not important for this class
     */
    public static class LinkArrayAdapter<String> extends ArrayAdapter<String> {

        public LinkArrayAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * Reuses ArrayAdapter's row view and replaces its text with a copy of the item that is
         * underlined end to end. The cast requires the row layout's root to be an
         * AppCompatTextView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView rowView = (AppCompatTextView) v;
            SpannableString content = new SpannableString((CharSequence) this.getItem(position));
            content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            rowView.setText(content);
            return v;
        }
    }

    /**
     * Event callbacks for the fragment to notify the caller
     */
    public interface ConsentOptionsListener {

        void openPolicy(String policyLink);

        void onSave(boolean checked);

        void onBack(boolean checked);

    }

    public static ConsentOptionFragment newInstance() {
        return new ConsentOptionFragment();
    }
}
