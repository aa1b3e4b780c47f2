/* Stand-in for Amazon Publisher Services' MRAID policies (not served here). */
package com.amazon.device.ads;

public enum MRAIDPolicy {
    AUTO_DETECT, CUSTOM, DFP, MOPUB, NONE
}
