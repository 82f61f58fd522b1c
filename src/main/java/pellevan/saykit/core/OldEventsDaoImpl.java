/*
 * Reads events from the legacy requests table of the old analytics database. getAllEvents runs
 * queryEvents through Room's suspending helper on a read-only connection outside a transaction.
 * queryEvents turns each row into an OldEventEntity of ordering and body, highest ordering first.
 */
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

public final class OldEventsDaoImpl implements OldEventsDao {
    public final RoomDatabase database;

    public OldEventsDaoImpl(OldAnalyticsDatabase_Impl oldAnalyticsDatabase_Impl) {
        database = oldAnalyticsDatabase_Impl;
    }

    /**
     * Binds limit to the single parameter; with 120 rows and a limit of 50, the call from
     * getAllEvents returns the 50 rows with the highest ordering.
     */
    public static List queryEvents(String sql, int limit, SQLiteConnection connection) {
        SQLiteStatement prepare = connection.prepare(sql);
        try {
            prepare.bindLong(1, limit);
            // Each lookup throws if its column is missing, so the table must have all four columns
            // even though only two reach the entity.
            int orderingIndex = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "ordering");
            int bodyIndex = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "body");
            int batchingIndex = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "batching");
            int priorityIndex = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "priority");
            ArrayList events = new ArrayList();
            while (prepare.step()) {
                // ordering is read as a long and narrowed to int, and a NULL column gives a null
                // field.
                OldEventEntity oldEventEntity = new OldEventEntity(
                    prepare.isNull(orderingIndex) ? null : Integer.valueOf((int) prepare.getLong(orderingIndex)),
                    prepare.isNull(bodyIndex) ? null : prepare.getBlob(bodyIndex)
                );
                // batching and priority are read, but their values are dropped.
                if (!prepare.isNull(batchingIndex)) {
                    prepare.getText(batchingIndex);
                }
                if (!prepare.isNull(priorityIndex)) {
                    prepare.getLong(priorityIndex);
                }
                events.add(oldEventEntity);
            }
            return events;
        } finally {
            // Closing in finally releases the statement even when a lookup or a step throws.
            prepare.close();
        }
    }

    @Override
    public Object getAllEvents(int limit, Continuation continuation) {
        return DBUtil.performSuspending(
            database,
            true,
            false,
            connection -> queryEvents("SELECT * FROM requests ORDER BY ordering DESC LIMIT ?", limit, connection),
            continuation
        );
    }
}
