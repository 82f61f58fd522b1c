/*
 * Exposes the system info of an AppContext, plus free RAM in megabytes.
 */
package pellevan.saykit.core;

import pellevan.shared.platform.SystemInfo;

public final class SystemInfoWrapper implements SdkMarker, SystemInfoSource {

    public final SystemInfoSource source;

    public SystemInfoWrapper(AppContext source) {
        this.source = source;
    }

    public int getFreeRamMb() {
        // Integer division by 1048576 (1024 × 1024) truncates, so 5,000,000 gives 4.
        return (int) (source.getSystemInfo().calculateRam().getFree() / 1048576);
    }

    @Override
    public SystemInfo getSystemInfo() {
        return source.getSystemInfo();
    }
}
