// Stand-in for Amazon APS (com.amazon.device.ads, not served on Maven Central): only the members the SDK calls.
// Amazon's bid servers cannot be reached here, so a request answers at once with a bid for the slot and size it
// asks (its impression URL names them), or "no bid" while a test sets noBid.
package com.amazon.device.ads;

public final class DTBAdRequest {
    /** Set by a test: every request answers "no bid". */
    public static boolean noBid = false;

    private DTBAdSize size;

    public DTBAdRequest(DTBAdNetworkInfo networkInfo) {}

    public void setSizes(DTBAdSize... sizes) {
        size = sizes[0];
    }

    public void loadAd(DTBAdCallback callback) {
        if (noBid || size == null) {
            callback.onFailure(new AdError(204, "no bid"));
        } else {
            callback.onSuccess(new DTBAdResponse("aps://" + size.slotUUID + "/" + size.width + "x" + size.height));
        }
    }
}
