/*
 * Room's implementation of OldAnalyticsDatabase: a version-1 schema with the `requests` table, a
 * tracker watching that table, and a DAO made on first use. The nested open delegate creates the
 * table when the file is new and starts invalidation tracking when it is opened.
 */
package pellevan.saykit.feature.analytics.database.old;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.RoomOpenDelegateMarker;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;

import pellevan.saykit.core.OldEventsDaoImpl;

/** The implementation Room finds by name for {@link OldAnalyticsDatabase}; written by hand. */
public final class OldAnalyticsDatabase_Impl extends OldAnalyticsDatabase {
    /**
     * Each database instance gets one OldEventsDaoImpl, built on the first eventsDao call.
     */
    private final Lazy<OldEventsDao> eventsDao = LazyKt.lazy(() -> new OldEventsDaoImpl(this));

    @Override
    protected RoomOpenDelegateMarker createOpenDelegate() {
        return new OpenDelegate();
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<>(), new HashMap<>(), "requests");
    }

    @Override
    public void clearAllTables() {
        performClear(false, "requests");
    }

    @Override
    public OldEventsDao eventsDao() {
        return eventsDao.getValue();
    }

    /** Version 1 of the old database: the single `requests` table. Only read, never validated. */
    private final class OpenDelegate extends RoomOpenDelegate {
        OpenDelegate() {
            // Both hash arguments are the same string, and it must match the one stored in
            // room_master_table when the tables are created.
            super(1, "0lddb9786e04cc76ec1152d52136b4ee", "0lddb9786e04cc76ec1152d52136b4ee");
        }

        @Override
        public void createAllTables(SQLiteConnection connection) {
            // OldEventEntity has fields only for ordering and body; batching and priority are
            // created here but have no field in it.
            SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `requests` (`ordering` INTEGER, `body` BLOB, `batching` TEXT, `priority` INTEGER)");
            SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // INSERT OR REPLACE on the fixed id 42 keeps a single identity row, however often the
            // tables are created.
            SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0lddb9786e04cc76ec1152d52136b4ee')");
        }

        @Override
        public void dropAllTables(SQLiteConnection connection) {
            SQLite.execSQL(connection, "DROP TABLE IF EXISTS `requests`");
        }

        @Override
        public void onCreate(SQLiteConnection connection) {
        }

        @Override
        public void onOpen(SQLiteConnection connection) {
            // As an inner class, the delegate calls the database's own tracker setup directly,
            // without the public bridge that AnalyticsDatabase_Impl adds for its delegate in
            // another package.
            internalInitInvalidationTracker(connection);
        }

        @Override
        public void onPreMigrate(SQLiteConnection connection) {
        }

        @Override
        public void onPostMigrate(SQLiteConnection connection) {
        }

        @Override
        public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
            return new RoomOpenDelegate.ValidationResult(true, null);
        }
    }
}
