/*
 * Stand-in for the AppLovin MAX SDK's reward (not served here). The reward is configured on the ad
 * server: here the caller sets it with setNextReward; unset, it is the SDK's default, "" and 0.
 */
package com.applovin.mediation;

public class MaxReward {

    private static volatile MaxReward nextReward = new MaxReward("", 0);

    private final String label;
    private final int amount;

    private MaxReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public static void setNextReward(String label, int amount) {
        nextReward = new MaxReward(label, amount);
    }

    public static MaxReward next() {
        return nextReward;
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }
}
