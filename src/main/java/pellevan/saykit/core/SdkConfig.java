/*
 * Reads the SayKit version and app key from the application's manifest meta-data when it is
 * constructed. If the version is not positive or the key is blank, construction fails with
 * IllegalArgumentException. Any other failure, such as a package lookup error, is rethrown
 * unchanged.
 */
package pellevan.saykit.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import pellevan.shared.util.StringKt;

public final class SdkConfig implements SdkConfigSource {

    public final int version;
    public final String appKey;

    public SdkConfig(AppContext appComponent) {
        try {
            // Reading lazyContext here gets its value on first use.
            Context context = appComponent.lazyContext.getValue();
            // Without GET_META_DATA the metaData bundle is not filled in.
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Bundle.getInt returns 0 for a missing key, so an absent version is rejected the same
            // way as 0 or a negative one.
            int version = bundle.getInt("pellevan.saykit.version");
            if (version <= 0) {
                throw new IllegalArgumentException("Failed to get SayKit version");
            }
            // Surrounding whitespace is trimmed, and a missing or all-blank key becomes null,
            // which is then rejected.
            String appKey = StringKt.trimOrNullIfBlank(bundle.getString("pellevan.saykit.appKey", null));
            if (appKey == null) {
                throw new IllegalArgumentException("Failed to get SayKit app key");
            }
            this.version = version;
            this.appKey = appKey;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows checked exceptions such as NameNotFoundException without wrapping them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
