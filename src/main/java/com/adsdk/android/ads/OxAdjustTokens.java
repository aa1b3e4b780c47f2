/*
 * Holds the mapping from event name to Adjust event token, built through Builder. The constructor
 * checks the eight required tokens in a fixed order and throws IllegalStateException naming the
 * first one that is missing. The Facebook revenue token is not checked and may be stored as null
 * or empty.
 */
package com.adsdk.android.ads;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class OxAdjustTokens {

    public final Map<String, String> tokens;

    public OxAdjustTokens(Builder builder) {
        // TextUtils.isEmpty treats null and "" alike, so a Builder setter that was never called
        // fails here. The checks run in order: if the top20 and top60 tokens are both missing, the
        // message names only Top20.
        if (TextUtils.isEmpty(builder.top10Token)) {
            throw new IllegalStateException("Lack of token for event:AdLTV_OneDay_Top10Percent");
        }
        if (TextUtils.isEmpty(builder.top20Token)) {
            throw new IllegalStateException("Lack of token for event:AdLTV_OneDay_Top20Percent");
        }
        if (TextUtils.isEmpty(builder.top30Token)) {
            throw new IllegalStateException("Lack of token for event:AdLTV_OneDay_Top30Percent");
        }
        if (TextUtils.isEmpty(builder.top40Token)) {
            throw new IllegalStateException("Lack of token for event:AdLTV_OneDay_Top40Percent");
        }
        if (TextUtils.isEmpty(builder.top50Token)) {
            throw new IllegalStateException("Lack of token for event:AdLTV_OneDay_Top50Percent");
        }
        if (TextUtils.isEmpty(builder.top60Token)) {
            throw new IllegalStateException("Lack of token for event:AdLTV_OneDay_Top60Percent");
        }
        if (TextUtils.isEmpty(builder.adImpressionRevenueToken)) {
            throw new IllegalStateException("Lack of token for event:Ad_Impression_Revenue");
        }
        if (TextUtils.isEmpty(builder.totalAdsRevenue001Token)) {
            throw new IllegalStateException("Lack of token for event:Total_Ads_Revenue_001");
        }
        tokens = new HashMap<>();
        tokens.put("AdLTV_OneDay_Top10Percent", builder.top10Token);
        tokens.put("AdLTV_OneDay_Top20Percent", builder.top20Token);
        tokens.put("AdLTV_OneDay_Top30Percent", builder.top30Token);
        tokens.put("AdLTV_OneDay_Top40Percent", builder.top40Token);
        tokens.put("AdLTV_OneDay_Top50Percent", builder.top50Token);
        tokens.put("AdLTV_OneDay_Top60Percent", builder.top60Token);
        tokens.put("Ad_Impression_Revenue", builder.adImpressionRevenueToken);
        tokens.put("Total_Ads_Revenue_001", builder.totalAdsRevenue001Token);
        // This entry has no check, so the key "total_ads_revenue_fb" is always present, even when
        // its value is null.
        tokens.put("total_ads_revenue_fb", builder.totalAdsRevenueFBToken);
    }

    /**
     * Returns the same HashMap the constructor filled, so a caller that changes it changes this
     * object.
     */
    public Map<String, String> getTokens() {
        return tokens;
    }

    /**
     * Each setter overwrites its field and returns this for chaining, so when a setter is called
     * twice, the last value wins.
     */
    public static class Builder {

        public String top10Token;
        public String top20Token;
        public String top30Token;
        public String top40Token;
        public String top50Token;
        public String top60Token;
        public String adImpressionRevenueToken;
        public String totalAdsRevenue001Token;
        public String totalAdsRevenueFBToken;

        public Builder() {
        }

        /**
         * Validation happens in the constructor, so this can throw IllegalStateException; nothing
         * is checked while the setters are called.
         */
        public OxAdjustTokens build() {
            return new OxAdjustTokens(this);
        }

        public Builder tokenOfTop10(String token) {
            top10Token = token;
            return this;
        }

        public Builder tokenOfTop20(String token) {
            top20Token = token;
            return this;
        }

        public Builder tokenOfTop30(String token) {
            top30Token = token;
            return this;
        }

        public Builder tokenOfTop40(String token) {
            top40Token = token;
            return this;
        }

        public Builder tokenOfTop50(String token) {
            top50Token = token;
            return this;
        }

        public Builder tokenOfTop60(String token) {
            top60Token = token;
            return this;
        }

        public Builder tokenOfAdImpressionRevenue(String token) {
            adImpressionRevenueToken = token;
            return this;
        }

        public Builder tokenOfTotalAdsRevenue001(String token) {
            totalAdsRevenue001Token = token;
            return this;
        }

        public Builder tokenOfTotalAdsRevenueFB(String token) {
            totalAdsRevenueFBToken = token;
            return this;
        }

    }
}
