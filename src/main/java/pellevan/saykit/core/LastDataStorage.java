/*
 * Keeps the last session, the last app session and the last time, plus a list of app start times,
 * in shared preferences. The three last values are read once, in the constructor, so the fields
 * hold what the previous run saved. The save methods write new values for the next run without
 * changing these fields. App start times are kept as one JSON list under SAYKIT_APP_STARTS_TIME;
 * saveNewAppStart appends to it and clearAppStartTimes removes it.
 */
package pellevan.saykit.core;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import pellevan.shared.util.StringKt;

public final class LastDataStorage implements LastDataStore, LastDataStorageDependencies {
    public final LastDataStorageDependencies delegate;
    public final String lastSession;
    public final String lastAppSession;
    public final String lastTime;

    public LastDataStorage(AppContext appContext) {
        delegate = appContext;
        lastSession = readTrimmedString(appContext.getSharedPreferences(), "SAYKIT_LAST_SESSION");
        lastAppSession = readTrimmedString(appContext.getSharedPreferences(), "SAYKIT_LAST_APP_SESSION");
        lastTime = readTrimmedString(appContext.getSharedPreferences(), "SAYKIT_LAST_TIME");
    }

    /**
     * Returns null if the key is missing; otherwise returns the stored string passed through
     * StringKt.trimOrNullIfBlank.
     */
    public static String readTrimmedString(SharedPreferences sharedPreferences, String key) {
        String string = sharedPreferences.getString(key, null);
        if (string == null) {
            return null;
        } else {
            return StringKt.trimOrNullIfBlank(string);
        }
    }

    /** [readTrimmedString] under the name the start gives it. */
    public static String readString(SharedPreferences sharedPreferences, String key) {
        return readTrimmedString(sharedPreferences, key);
    }

    @Override
    public Logger getLogger() {
        return delegate.getLogger();
    }

    public void saveNewAppStart(long startMillis) {
        try {
            String string = readTrimmedString(delegate.getPreferences(), "SAYKIT_APP_STARTS_TIME");
            // The list starts empty and stays empty when the stored JSON fails to parse, so bad
            // data is overwritten by a list holding only this start.
            List startTimes = CollectionsKt.emptyList();
            if (string != null) {
                try {
                    startTimes = JsonUtils.fromJson(string, new LongListTypeToken().getType());
                } catch (Exception e) {
                    delegate.getLogger().error("[LastDataStorage][saveNewAppStart] Error parsing app start times JSON, resetting.", e);
                }
            }
            // The list is copied into an ArrayList because the empty list, or the parsed one, may
            // not accept add.
            ArrayList updatedStartTimes = new ArrayList(startTimes);
            updatedStartTimes.add(Long.valueOf(startMillis));
            SharedPreferences.Editor edit = delegate.getPreferences().edit();
            edit.putString("SAYKIT_APP_STARTS_TIME", JsonUtils.toJson(updatedStartTimes, new LongArrayListTypeToken().getType()));
            edit.apply();
        } catch (Throwable th) {
            // Any other failure is logged and recorded, and the start is not saved; nothing is
            // thrown to the caller.
            delegate.getLogger().error("[LastDataStorage][saveNewAppStart]", th);
            ((ErrorReporterImpl) delegate.getCrashReporter()).crashlytics.recordException(th);
        }
    }

    /**
     * Stores the id that the next construction reads into lastSession; lastSession on this
     * instance keeps its old value.
     */
    public void saveLastSession(String sessionId) {
        SharedPreferences.Editor edit = delegate.getPreferences().edit();
        edit.putString("SAYKIT_LAST_SESSION", sessionId);
        edit.apply();
    }

    public void clearAppStartTimes() {
        SharedPreferences.Editor edit = delegate.getPreferences().edit();
        edit.remove("SAYKIT_APP_STARTS_TIME");
        edit.apply();
    }

    public void saveLastTime(String dateTime) {
        SharedPreferences.Editor edit = delegate.getPreferences().edit();
        edit.putString("SAYKIT_LAST_TIME", dateTime);
        edit.apply();
    }

    @Override
    public ErrorReporter getCrashReporter() {
        return delegate.getCrashReporter();
    }

    @Override
    public SharedPreferences getPreferences() {
        return delegate.getPreferences();
    }

    public void saveLastAppSession(String appSessionId) {
        SharedPreferences.Editor edit = delegate.getPreferences().edit();
        edit.putString("SAYKIT_LAST_APP_SESSION", appSessionId);
        edit.apply();
    }
}
