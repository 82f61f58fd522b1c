/*
 * Room open delegate for the analytics database at schema version 2, which holds one EVENTS table
 * of event bodies stamped with a creation time. Room calls createAllTables on a fresh file and
 * onPreMigrate before migrations. It checks the on-disk EVENTS table against the expected schema
 * through onValidateSchema. On every open it hands the connection to the database so its
 * invalidation tracker is set up.
 */
package pellevan.saykit.core;

import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import kotlin.collections.CollectionsKt;

import pellevan.saykit.feature.analytics.database.AnalyticsDatabase_Impl;

public final class AnalyticsDatabaseOpenDelegate extends RoomOpenDelegate {
    public final AnalyticsDatabase_Impl database;

    public AnalyticsDatabaseOpenDelegate(AnalyticsDatabase_Impl analyticsDatabase_Impl) {
        // The first hash is the same string that createAllTables stores in room_master_table, so
        // the stored identity matches this delegate once the tables are created.
        super(2, "dc026c5f1be97ad9f8d14ecbc6a726a9", "fb80442782a59d94b18a451cf85a7f4d");
        database = analyticsDatabase_Impl;
    }

    @Override
    public void createAllTables(SQLiteConnection sQLiteConnection) {
        SQLite.execSQL(sQLiteConnection, "CREATE TABLE IF NOT EXISTS `EVENTS` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `body` BLOB NOT NULL, `created` INTEGER NOT NULL)");
        // Ascending index on created, which onValidateSchema expects under the name index_created.
        SQLite.execSQL(sQLiteConnection, "CREATE INDEX IF NOT EXISTS `index_created` ON `EVENTS` (`created`)");
        SQLite.execSQL(sQLiteConnection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 of room_master_table records the identity hash that Room reads back when the file
        // is next opened.
        SQLite.execSQL(sQLiteConnection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dc026c5f1be97ad9f8d14ecbc6a726a9')");
    }

    @Override
    public void dropAllTables(SQLiteConnection sQLiteConnection) {
        // Only EVENTS is dropped; room_master_table is left in place.
        SQLite.execSQL(sQLiteConnection, "DROP TABLE IF EXISTS `EVENTS`");
    }

    @Override
    public void onCreate(SQLiteConnection sQLiteConnection) {
    }

    @Override
    public void onOpen(SQLiteConnection sQLiteConnection) {
        database.internalInitInvalidationTracker(sQLiteConnection);
    }

    @Override
    public void onPostMigrate(SQLiteConnection sQLiteConnection) {
    }

    @Override
    public void onPreMigrate(SQLiteConnection sQLiteConnection) {
        // Clears any FTS sync triggers before migrations run.
        DBUtil.dropFtsSyncTriggers(sQLiteConnection);
    }

    @Override
    public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection sQLiteConnection) {
        // Expected columns: all three are NOT NULL, and id alone forms the primary key at position
        // 1.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        linkedHashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        linkedHashMap.put("body", new TableInfo.Column("body", "BLOB", true, 0, null, 1));
        linkedHashMap.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        LinkedHashSet linkedHashSet2 = new LinkedHashSet();
        linkedHashSet2.add(new TableInfo.Index("index_created", false, CollectionsKt.listOf("created"), CollectionsKt.listOf("ASC")));
        TableInfo tableInfo = new TableInfo("EVENTS", linkedHashMap, linkedHashSet, linkedHashSet2);
        TableInfo.Companion companion = TableInfo.Companion;
        TableInfo read = companion.read(sQLiteConnection, "EVENTS");
        // The schema is valid only if the table read from the connection matches the expected
        // columns, the empty foreign-key set and the one index exactly. Otherwise the message
        // shows the expected and found tables one after the other.
        if (tableInfo.equals(read)) {
            return new RoomOpenDelegate.ValidationResult(true, null);
        }
        return new RoomOpenDelegate.ValidationResult(false, "EVENTS(pellevan.saykit.feature.analytics.database.EventEntity).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
    }
}
