/* Stand-in for Amazon Publisher Services' bid (not served here): the size that it answers. */
package com.amazon.device.ads;

public class DTBAdResponse {

    public final DTBAdSize size;

    public DTBAdResponse(DTBAdSize size) {
        this.size = size;
    }
}
