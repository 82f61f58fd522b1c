/*
 * Opens a URL in whichever app handles ACTION_VIEW, using the Android context from the AppContext
 * given at construction, and returns whether the launch succeeded.
 */
package pellevan.saykit.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import pellevan.saykit.util.SayKitThrowable;

public final class ExternalBrowser implements UrlOpener, ExternalBrowserDependencies {
    public final ExternalBrowserDependencies delegate;

    public ExternalBrowser(AppContext appContext) {
        delegate = appContext;
    }

    @Override
    public Logger getLogger() {
        return delegate.getLogger();
    }

    public boolean openUrl(String url) {
        String message = "[ExternalBrowser][open] url=" + url;
        delegate.getLogger().info(message);
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is needed because the context may not be an Activity, and starting an
            // activity from a non-Activity context without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Context context = delegate.getContext();
            context.startActivity(intent);
            return true;
        } catch (Throwable th) {
            delegate.getLogger().error(message, th);
            EventLogger.trackEvent(delegate.getAnalytics(), "sk_exception", null, null, null, 0, 0, 0, message, th.getMessage(), 2558);
            SayKitThrowable throwable = new SayKitThrowable(th, message);
            ((ErrorReporterImpl) delegate.getCrashReporter()).crashlytics.recordException(throwable);
            return false;
        }
    }

    @Override
    public EventLogger getAnalytics() {
        return delegate.getAnalytics();
    }

    @Override
    public ErrorReporter getCrashReporter() {
        return delegate.getCrashReporter();
    }

    @Override
    public Context getContext() {
        return delegate.getContext();
    }
}
