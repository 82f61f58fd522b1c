/*
 * Room's implementation of AnalyticsDatabase over the single EVENTS table. It supplies an open
 * delegate kept in another package, an invalidation tracker watching EVENTS, and a DAO made on
 * first use.
 */
package pellevan.saykit.feature.analytics.database;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegateMarker;
import androidx.sqlite.SQLiteConnection;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;

import pellevan.saykit.core.AnalyticsDatabaseOpenDelegate;
import pellevan.saykit.core.EventsDaoImpl;

/** The implementation Room finds by name for {@link AnalyticsDatabase}; written by hand. */
public final class AnalyticsDatabase_Impl extends AnalyticsDatabase {
    /**
     * Lazy, so each database instance gets one EventsDaoImpl, created on the first eventsDao call.
     */
    private final Lazy<EventsDao> eventsDao = LazyKt.lazy(() -> new EventsDaoImpl(this));

    @Override
    protected RoomOpenDelegateMarker createOpenDelegate() {
        return new AnalyticsDatabaseOpenDelegate(this);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<>(), new HashMap<>(), "EVENTS");
    }

    @Override
    public void clearAllTables() {
        performClear(false, "EVENTS");
    }

    @Override
    public EventsDao eventsDao() {
        return eventsDao.getValue();
    }

    /** Lets the open delegate, which lives in another package, start invalidation tracking. */
    public void internalInitInvalidationTracker(Object connection) {
        // The argument must be a SQLiteConnection; anything else throws ClassCastException here.
        internalInitInvalidationTracker((SQLiteConnection) connection);
    }
}
