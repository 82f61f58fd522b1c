// Stand-in for Amazon APS (com.amazon.device.ads, not served on Maven Central): only the members the SDK calls.
// Amazon's bid servers cannot be reached here, so every request answers "no bid" at once.
package com.amazon.device.ads;

public final class DTBAdRequest {
    public DTBAdRequest(DTBAdNetworkInfo networkInfo) {}

    public void setSizes(DTBAdSize... sizes) {}

    public void loadAd(DTBAdCallback callback) {
        callback.onFailure(new AdError(204, "no bid"));
    }
}
