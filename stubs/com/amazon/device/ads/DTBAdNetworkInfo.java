/* Stand-in for Amazon Publisher Services' network info (not served here): the network it names. */
package com.amazon.device.ads;

public class DTBAdNetworkInfo {

    public final DTBAdNetwork network;

    public DTBAdNetworkInfo(DTBAdNetwork network) {
        this.network = network;
    }
}
