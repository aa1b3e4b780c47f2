package com.adsdk.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static event-name lists that decide which events ignore the remote event level and which level
 * each one needs.
 */
public class EventLists {

    // LTV/Tech events are never controlled by the event level and are always sent.
    public static final List<String> ltvEvents = Arrays.asList(
            "AdLTV_OneDay_Top10Percent",
            "AdLTV_OneDay_Top20Percent",
            "AdLTV_OneDay_Top30Percent",
            "AdLTV_OneDay_Top40Percent",
            "AdLTV_OneDay_Top50Percent",
            "AdLTV_OneDay_Top60Percent",
            "Ad_Impression_Revenue",
            "Total_Ads_Revenue_001",
            "Ad_Memory_Limited"
    );

    // Events that are sent only at level 1 or higher.
    public static final List<String> adEvents = Arrays.asList(
            "Ad_Request", "Ad_Loaded", "Ad_Failed", "Ad_Show", "Ad_Showing",
            "Ad_Impression", "Ad_Show_Failed", "Ad_Click", "Ad_Close", "Ad_GottenCredit"
    );

    // Events that are sent only at level 2 or higher.
    public static final List<String> consentEvents = Arrays.asList(
            "show_sdk_consent_privacy", "click_sdk_consent_back_key", "click_sdk_consent_save_accept",
            "click_sdk_consent_save_reject", "click_sdk_consent_more", "consent_gdpr_yes",
            "consent_gdpr_no", "show_sdk_consent_option"
    );

    // Events that are sent only at level 3; currently none.
    public static final List<String> emptyEvents = Collections.emptyList();

    // A map to hold the hierarchical event lists for easy lookup.
    public static final Map<Integer, List<String>> eventsByLevel = new HashMap<>(3);

    // Top-percentile LTV events whose frequency is counted.
    public static final List<String> ltvTopEvents = Arrays.asList(
            "AdLTV_OneDay_Top10Percent",
            "AdLTV_OneDay_Top20Percent",
            "AdLTV_OneDay_Top30Percent",
            "AdLTV_OneDay_Top40Percent",
            "AdLTV_OneDay_Top50Percent",
            "AdLTV_OneDay_Top60Percent"
    );

    // Static block to initialize the map when the class is first loaded.
    static {
        // Keys 1-3 are the levels tested in EventTracker.logLeveledEvent. The map is a plain
        // mutable HashMap that is filled once here.
        eventsByLevel.put(1, adEvents);
        eventsByLevel.put(2, consentEvents);
        eventsByLevel.put(3, emptyEvents);
    }



    /**
     * Matching is exact and case-sensitive. Ad_Memory_Limited is in this list, so it is sent even
     * at level 0.
     */
    public static boolean isLtvEvent(String eventName) {
        return ltvEvents.contains(eventName);
    }

    /**
     * Maps 1-6 to the ltvTopEvents names in the same order. Any other value returns null, which
     * getEventFrequency turns into -1.
     */
    public static String getLtvEventName(int ltvEventType) {
        return switch (ltvEventType) {
            case 1 -> "AdLTV_OneDay_Top10Percent";
            case 2 -> "AdLTV_OneDay_Top20Percent";
            case 3 -> "AdLTV_OneDay_Top30Percent";
            case 4 -> "AdLTV_OneDay_Top40Percent";
            case 5 -> "AdLTV_OneDay_Top50Percent";
            case 6 -> "AdLTV_OneDay_Top60Percent";
            default -> null;
        };
    }

}
