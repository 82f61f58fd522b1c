/*
 * Bundles app-level dependencies, among them an Android Context and a coroutine scope, behind one
 * interface that callers read from.
 */
package pellevan.saykit.core;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;

public interface AppEnvironment {
    CoroutineScope getCoroutineScope();

    DeviceIdsProvider getDeviceIdsProvider();

    Context getContext();

    DeepLinkContract getDeepLinkContract();

    InstallInfoProvider getInstallInfoProvider();
}
