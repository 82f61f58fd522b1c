/*
 * Asks the app-instance id source for its id and reports the outcome to the logs and analytics.
 * subscribeToAppInstanceId passes two callbacks to the source. A received id, even a null one, is
 * logged and sent as a firebase_client_id event. A failure is logged, tracked as sk_exception and
 * recorded in crashlytics, and is still followed by a firebase_client_id event without an id. All
 * collaborators come from the AppContext given at construction.
 */
package pellevan.saykit.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AppInstanceIdTracker implements AppInstanceIdObserver, AppInstanceIdDependencies {
    public final AppInstanceIdDependencies delegate;

    public AppInstanceIdTracker(AppContext appContext) {
        delegate = appContext;
    }

    public static Unit onAppInstanceIdReceived(AppInstanceIdTracker appInstanceIdTracker, String appInstanceId) {
        String message = "[AppInstanceIdTracker] appInstanceId=" + appInstanceId;
        // A null id is still reported, but it is logged as a warning instead of info.
        if (appInstanceId == null) {
            appInstanceIdTracker.delegate.getLogger().warning(message);
        } else {
            appInstanceIdTracker.delegate.getLogger().info(message);
        }
        EventLogger.trackEvent(appInstanceIdTracker.delegate.getAnalytics(), "firebase_client_id", null, null, null, 0, 0, 0, appInstanceId, null, 3582);
        return Unit.INSTANCE;
    }

    public static Unit onAppInstanceIdFailure(AppInstanceIdTracker appInstanceIdTracker, Throwable error) {
        appInstanceIdTracker.delegate.getLogger().error("[AppInstanceIdTracker]", error);
        EventLogger.trackEvent(appInstanceIdTracker.delegate.getAnalytics(), "sk_exception", null, null, null, 0, 0, 0, "[AppInstanceIdTracker]", error.getMessage(), 2558);
        ((ErrorReporterImpl) appInstanceIdTracker.delegate.getCrashReporter()).crashlytics.recordException(error);
        // This event is sent after the error reporting, so a firebase_client_id event is tracked
        // whether the request succeeded or failed.
        EventLogger.trackEvent(appInstanceIdTracker.delegate.getAnalytics(), "firebase_client_id", null, null, null, 0, 0, 0, null, null, 3582);
        return Unit.INSTANCE;
    }

    @Override
    public Logger getLogger() {
        return delegate.getLogger();
    }

    @Override
    public EventLogger getAnalytics() {
        return delegate.getAnalytics();
    }

    /**
     * The cast below requires the source from the delegate to be a FirebaseAppInstanceIdSource;
     * any other type throws ClassCastException here.
     */
    public void subscribeToAppInstanceId() {
        AppInstanceIdSource appInstanceIdSource = delegate.getAppInstanceIdSource();
        Function1 onSuccess = (Function1<String, Unit>) appInstanceId -> onAppInstanceIdReceived(this, appInstanceId);
        Function1 onFailure = (Function1<Throwable, Unit>) error -> onAppInstanceIdFailure(this, error);
        ((FirebaseAppInstanceIdSource) appInstanceIdSource).requestAppInstanceId(onSuccess, onFailure);
    }

    @Override
    public ErrorReporter getCrashReporter() {
        return delegate.getCrashReporter();
    }

    @Override
    public AppInstanceIdSource getAppInstanceIdSource() {
        return delegate.getAppInstanceIdSource();
    }
}
