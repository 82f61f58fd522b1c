package pellevan.saykit.core;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;

import pellevan.saykit.feature.analytics.database.old.OldAnalyticsDatabase_Impl;
import pellevan.saykit.feature.analytics.database.old.OldEventEntity;
import pellevan.saykit.feature.analytics.database.old.OldEventsDao;

/**
 * Reads events from the old analytics database's requests table.
 */
public final class OldEventsDaoImpl implements OldEventsDao {
    public final RoomDatabase database;

    public OldEventsDaoImpl(OldAnalyticsDatabase_Impl oldAnalyticsDatabase_Impl) {
        database = oldAnalyticsDatabase_Impl;
    }

    /**
     * The query must take exactly one parameter and return the ordering, body, batching and
     * priority columns. Otherwise this throws.
     */
    public static List queryEvents(String str, int i, SQLiteConnection sQLiteConnection) {
        SQLiteStatement prepare = sQLiteConnection.prepare(str);
        try {
            prepare.bindLong(1, i);
            int columnIndexOrThrow = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "ordering");
            int columnIndexOrThrow2 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "body");
            int columnIndexOrThrow3 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "batching");
            int columnIndexOrThrow4 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "priority");
            ArrayList arrayList = new ArrayList();
            while (prepare.step()) {
                OldEventEntity oldEventEntity = new OldEventEntity(
                    prepare.isNull(columnIndexOrThrow) ? null : Integer.valueOf((int) prepare.getLong(columnIndexOrThrow)),
                    prepare.isNull(columnIndexOrThrow2) ? (byte[]) null : prepare.getBlob(columnIndexOrThrow2)
                );
                if (!prepare.isNull(columnIndexOrThrow3)) {
                    prepare.getText(columnIndexOrThrow3);
                }
                if (!prepare.isNull(columnIndexOrThrow4)) {
                    prepare.getLong(columnIndexOrThrow4);
                }
                arrayList.add(oldEventEntity);
            }
            return arrayList;
        } finally {
            // The statement is closed even if binding or stepping throws.
            prepare.close();
        }
    }

    @Override
    public Object getAllEvents(int i, Continuation continuation) {
        // Read-only and outside a transaction. Newest rows come first. Under SQLite a negative
        // limit returns every row.
        return DBUtil.performSuspending(
            database,
            true,
            false,
            connection -> queryEvents("SELECT * FROM requests ORDER BY ordering DESC LIMIT ?", i, connection),
            continuation
        );
    }
}
