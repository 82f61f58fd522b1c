// Stand-in for Amazon APS (com.amazon.device.ads, not served on Maven Central): only the members the SDK calls.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static AdRegistration instance;

    private AdRegistration() {}

    public static AdRegistration getInstance(String appKey, Context context) {
        if (instance == null) instance = new AdRegistration();
        return instance;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {}

    public static void setMRAIDSupportedVersions(String[] versions) {}
}
