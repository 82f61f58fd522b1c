/*
 * Sets the user id on the error and analytics reporting clients, using the player id when one is
 * known and the device id otherwise. Every getter forwards to the AppContext given to the
 * constructor. applyUserId casts the returned providers to concrete classes to reach their id
 * fields and clients.
 */
package pellevan.saykit.core;

public final class UserIdentityDelegate implements UserIdentity, AppComponents {
    public final AppComponents delegate;

    public UserIdentityDelegate(AppContext appComponent) {
        this.delegate = appComponent;
    }

    @Override
    public final Logger getLogger() {
        return delegate.getLogger();
    }

    // Prefers the player id; falls back to the device id when no player id is known.
    public final void applyUserId() {
        String playerId = ((PlayerIdHolder) delegate.getPlayerIdHolder()).playerId;
        // On the device-id path only the error reporter's client gets the id and the analytics
        // client is left unchanged. A null device id is still logged and passed on.
        if (playerId == null) {
            String deviceId = ((DeviceIds) delegate.getDeviceIdsProvider()).deviceId;
            delegate.getLogger().log("[UserId] deviceId=" + deviceId);
            ((CrashReporter) delegate.getErrorReporter()).client.setUserId(deviceId);
            return;
        }
        delegate.getLogger().log("[UserId] playerId=" + playerId);
        ((AnalyticsReporterImpl) delegate.getAnalyticsReporter()).client.setUserId(playerId);
        ((CrashReporter) delegate.getErrorReporter()).client.setUserId(playerId);
    }

    @Override
    public final ErrorReporter getErrorReporter() {
        return delegate.getErrorReporter();
    }

    @Override
    public final DeviceIdsProvider getDeviceIdsProvider() {
        return delegate.getDeviceIdsProvider();
    }

    @Override
    public final PlayerIdHolderSource getPlayerIdHolder() {
        return delegate.getPlayerIdHolder();
    }

    @Override
    public final AnalyticsReporter getAnalyticsReporter() {
        return delegate.getAnalyticsReporter();
    }
}
