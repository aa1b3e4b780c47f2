/*
 * A mutable holder for the reward amount and label that the rewarded helpers fill from the
 * network's reward.
 */
package com.adsdk.android.ads.rewarded;

/**
 * The reward the network grants for a watched rewarded ad.
 */
public class AdReward {

    private int amount;
    private String label;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
