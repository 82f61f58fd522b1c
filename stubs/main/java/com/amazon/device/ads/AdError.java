// Stand-in for Amazon APS (com.amazon.device.ads, not served on Maven Central): only the members the SDK calls.
package com.amazon.device.ads;

public final class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }

    public String getMessage() { return message; }
}
