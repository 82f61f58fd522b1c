/*
 * Room's implementation of NotificationDatabase: version 1 with the `notifications` table, a DAO
 * made on first use and a tracker watching that table. On open, the anonymous delegate compares
 * the table on disk with a column list it builds itself. A table whose layout differs from the
 * Notification layout is reported as invalid rather than read.
 */
package pellevan.saykit.feature.notification.db;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.RoomOpenDelegateMarker;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import kotlin.Lazy;
import kotlin.LazyKt;

import pellevan.saykit.core.NotificationDaoImpl;

/** The implementation Room finds by name for {@link NotificationDatabase}; written by hand. */
public final class NotificationDatabase_Impl extends NotificationDatabase {
    /**
     * Each database instance gets one NotificationDaoImpl, built on the first notificationDao
     * call.
     */
    private final Lazy<NotificationDao> notificationDao = LazyKt.lazy(() -> new NotificationDaoImpl(this));

    @Override
    protected RoomOpenDelegateMarker createOpenDelegate() {
        // Version 1; both hash arguments are the same string, and it matches the one written into
        // room_master_table.
        return new RoomOpenDelegate(1, "5b33baceab109294076674b8f3f1ea58", "5b33baceab109294076674b8f3f1ea58") {
            @Override
            public void createAllTables(SQLiteConnection connection) {
                // id is the TEXT primary key. The five nullable columns match Notification's
                // nullable fields: message, deeplink, icon and the two trigger times. recurring
                // holds the Boolean as an INTEGER.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `notifications` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `message` TEXT, `deeplink` TEXT, `icon` TEXT, `recurring` INTEGER NOT NULL, `trigger_type` TEXT NOT NULL, `trigger` TEXT NOT NULL, `added_at` INTEGER NOT NULL, `last_trigger_time` INTEGER, `next_trigger_time` INTEGER, PRIMARY KEY(`id`))");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5b33baceab109294076674b8f3f1ea58')");
            }

            @Override
            public void dropAllTables(SQLiteConnection connection) {
                // Only the data table is dropped; room_master_table stays.
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `notifications`");
            }

            @Override
            public void onCreate(SQLiteConnection connection) {
            }

            @Override
            public void onOpen(SQLiteConnection connection) {
                // Starts invalidation tracking once the connection is open, so the tracker follows
                // writes to `notifications`.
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
                // Each Column is (name, type, not null, primary-key position, default, origin). id
                // has position 1 and every other column 0. Only the columns that are nullable in
                // the table get false for not null, so message is ("message", "TEXT", false, 0,
                // null, 1).
                LinkedHashMap<String, TableInfo.Column> columns = new LinkedHashMap<>();
                columns.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                columns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                columns.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
                columns.put("deeplink", new TableInfo.Column("deeplink", "TEXT", false, 0, null, 1));
                columns.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, 1));
                columns.put("recurring", new TableInfo.Column("recurring", "INTEGER", true, 0, null, 1));
                columns.put("trigger_type", new TableInfo.Column("trigger_type", "TEXT", true, 0, null, 1));
                columns.put("trigger", new TableInfo.Column("trigger", "TEXT", true, 0, null, 1));
                columns.put("added_at", new TableInfo.Column("added_at", "INTEGER", true, 0, null, 1));
                columns.put("last_trigger_time", new TableInfo.Column("last_trigger_time", "INTEGER", false, 0, null, 1));
                columns.put("next_trigger_time", new TableInfo.Column("next_trigger_time", "INTEGER", false, 0, null, 1));
                // The expected table has no foreign keys and no indices.
                TableInfo expected = new TableInfo("notifications", columns, new LinkedHashSet<>(), new LinkedHashSet<>());
                TableInfo found = TableInfo.Companion.read(connection, "notifications");
                // The two differ on any change in a column's name, type, nullability or
                // primary-key position, or on an extra or missing column.
                if (expected.equals(found)) {
                    return new RoomOpenDelegate.ValidationResult(true, null);
                }
                // The message names the table and its model class and prints both layouts one
                // after the other for comparison.
                return new RoomOpenDelegate.ValidationResult(false, "notifications(pellevan.saykit.feature.notification.model.Notification).\n Expected:\n" + expected + "\n Found:\n" + found);
            }
        };
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<>(), new HashMap<>(), "notifications");
    }

    @Override
    public void clearAllTables() {
        performClear(false, "notifications");
    }

    @Override
    public NotificationDao notificationDao() {
        return notificationDao.getValue();
    }
}
