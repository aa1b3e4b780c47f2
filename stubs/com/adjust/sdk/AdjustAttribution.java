/*
 * Replacement for the Adjust SDK's attribution (not served here): the fields the project reads.
 */
package com.adjust.sdk;

/**
 * Only three fields; Adjust's attribution also has trackerToken, trackerName, adgroup and
 * creative, among others.
 */
public class AdjustAttribution {
    public String network;
    public String campaign;
    public String adid;
}
