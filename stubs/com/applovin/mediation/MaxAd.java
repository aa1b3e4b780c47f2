/*
 * Stand-in for a loaded AppLovin MAX ad (not served here). Its revenue, in USD, is the one that
 * the caller set with setNextRevenue before the load; the network is AppLovin's own.
 */
package com.applovin.mediation;

/**
 * The network name is fixed, the network placement is the ad unit id, and the creative id is
 * always null, unlike ads the real SDK serves.
 */
public class MaxAd {

    private static volatile double nextRevenue;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue = nextRevenue;
    private String placement;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public static void setNextRevenue(double revenue) {
        nextRevenue = revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public String getCreativeId() {
        return null;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }
}
