/*
 * Stand-in for Google Mobile Ads' reward (not served here). The reward is configured on the ad
 * server: here the caller sets it with setNextReward; unset, it is the SDK's default, "" and 0.
 */
package com.google.android.gms.ads.rewarded;

public class RewardItem {

    private static volatile RewardItem nextReward = new RewardItem("", 0);

    private final String type;
    private final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public static void setNextReward(String type, int amount) {
        nextReward = new RewardItem(type, amount);
    }

    static RewardItem next() {
        return nextReward;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
