// Stand-in for Amazon APS (com.amazon.device.ads, not served on Maven Central): only the members the SDK calls.
package com.amazon.device.ads;

public final class DTBAdResponse {
    private final String impressionUrl;

    public DTBAdResponse(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public String getImpressionUrl() { return impressionUrl; }
}
