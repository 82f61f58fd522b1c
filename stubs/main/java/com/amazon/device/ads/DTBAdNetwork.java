// Stand-in for Amazon APS (com.amazon.device.ads, not served on Maven Central): only the members the SDK calls.
package com.amazon.device.ads;

public enum DTBAdNetwork { MAX }
