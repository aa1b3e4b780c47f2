/*
 * Holds six independent flags, one for each LTV tier from the top 10 % to the top 60 %, each with
 * its own getter and setter. The tiers follow the same order as the six thresholds that
 * getTopValuesConfig returns. A caller clears a flag to stop that tier's event and creates a new
 * state to make every tier available again.
 */
package com.adsdk.core;

/**
 * Which one-day LTV tier events may still be sent today. Stored as JSON by Gson; every tier is
 * available in a new state.
 */
public class LtvState {

    /**
     * Starting each flag at true means a state that is created new, rather than read back, allows
     * every tier.
     */
    private boolean top10Available = true;
    private boolean top20Available = true;
    private boolean top30Available = true;
    private boolean top40Available = true;
    private boolean top50Available = true;
    private boolean top60Available = true;

    public boolean isTop10Available() {
        return top10Available;
    }

    public void setTop10Available(boolean top10Available) {
        this.top10Available = top10Available;
    }

    public boolean isTop20Available() {
        return top20Available;
    }

    public void setTop20Available(boolean top20Available) {
        this.top20Available = top20Available;
    }

    public boolean isTop30Available() {
        return top30Available;
    }

    public void setTop30Available(boolean top30Available) {
        this.top30Available = top30Available;
    }

    public boolean isTop40Available() {
        return top40Available;
    }

    public void setTop40Available(boolean top40Available) {
        this.top40Available = top40Available;
    }

    public boolean isTop50Available() {
        return top50Available;
    }

    public void setTop50Available(boolean top50Available) {
        this.top50Available = top50Available;
    }

    public boolean isTop60Available() {
        return top60Available;
    }

    public void setTop60Available(boolean top60Available) {
        this.top60Available = top60Available;
    }
}
