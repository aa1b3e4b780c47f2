/* Stand-in for Amazon Publisher Services' mediation networks (not served here). */
package com.amazon.device.ads;

public enum DTBAdNetwork {
    MAX, ADMOB, OTHER
}
