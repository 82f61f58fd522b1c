/*
 * Runs the EVENTS table queries that the event sender calls. Each method hands a lambda to
 * DBUtil.performSuspending on the Room database given to the constructor, so the caller suspends
 * until the statement finishes. Reads pass read-only true and no transaction. Inserts and deletes
 * run writable, inside a transaction. Every prepared statement is closed in a finally block, so a
 * step that throws still releases it. The exception then reaches the suspended caller.
 */
package pellevan.saykit.core;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import pellevan.saykit.feature.analytics.database.AnalyticsDatabase_Impl;
import pellevan.saykit.feature.analytics.database.EventEntity;
import pellevan.saykit.feature.analytics.database.EventsDao;

/**
 * The EVENTS table's queries, in the form Room generates them: each runs through
 * DBUtil.performSuspending on the database's connection.
 */
public final class EventsDaoImpl implements EventsDao {
    public final RoomDatabase database;
    /**
     * Writes a single event for insert(EventEntity); the list overload uses ignoreInsertAdapter
     * below.
     */
    public final EventAbortInsertAdapter abortInsertAdapter = new EventAbortInsertAdapter();
    public final EventIgnoreInsertAdapter ignoreInsertAdapter = new EventIgnoreInsertAdapter();

    public EventsDaoImpl(AnalyticsDatabase_Impl analyticsDatabase_Impl) {
        database = analyticsDatabase_Impl;
    }

    @Override
    public Object getEventsCount(Continuation continuation) {
        // The count is read from column 0 and narrowed from long to int. If step() yields no row,
        // the count is 0. The sender compares this count against analytics_events_trigger_count
        // after each store.
        return DBUtil.performSuspending(database, true, false, connection -> {
            SQLiteStatement prepare = connection.prepare("SELECT COUNT(*) FROM EVENTS");
            try {
                return prepare.step() ? (int) prepare.getLong(0) : 0;
            } finally {
                prepare.close();
            }
        }, continuation);
    }

    @Override
    public Object deleteEventsExceptNewest(int count, Continuation continuation) {
        // Keeps the count newest rows, ordered by created and then by higher id when times tie,
        // and deletes the rest. Example: five rows created t1..t5 with count 3 keep t3..t5 and
        // delete two. With count 0 the subquery is empty and every row is deleted. A negative
        // LIMIT means no limit in SQLite, so nothing is deleted.
        return DBUtil.performSuspending(database, false, true, connection -> {
            SQLiteStatement prepare = connection.prepare(
                "DELETE FROM EVENTS WHERE id NOT IN (SELECT id FROM EVENTS ORDER BY created DESC, id DESC LIMIT ?)");
            try {
                prepare.bindLong(1, count);
                prepare.step();
            } finally {
                prepare.close();
            }
            return SQLiteConnectionUtil.getTotalChangedRows(connection);
        }, continuation);
    }

    @Override
    public Object insert(List<EventEntity> events, Continuation<? super Unit> continuation) {
        return DBUtil.performSuspending(database, false, true, connection -> {
            // Inserts the whole list in one transaction, so a failure part way rolls all of it
            // back.
            ignoreInsertAdapter.insert(connection, events);
            return Unit.INSTANCE;
        }, continuation);
    }

    @Override
    public Object insert(EventEntity event, Continuation continuation) {
        return DBUtil.performSuspending(database, false, true, connection -> {
            abortInsertAdapter.insert(connection, event);
            return Unit.INSTANCE;
        }, continuation);
    }

    @Override
    public Object getEvents(int limit, Continuation continuation) {
        return DBUtil.performSuspending(database, true, false, connection -> {
            // Ordering by ascending id returns the oldest inserted events first, up to limit rows.
            // This is the batch the sender uploads and then deletes by id. Columns are found by
            // name, so the order of SELECT * does not matter; a missing column throws. An empty
            // table gives an empty list, which ends the sender's loop.
            SQLiteStatement prepare = connection.prepare("SELECT * FROM EVENTS ORDER BY id LIMIT ?");
            try {
                prepare.bindLong(1, limit);
                int id = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "id");
                int body = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "body");
                int created = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "created");
                List<EventEntity> events = new ArrayList<>();
                while (prepare.step()) {
                    events.add(new EventEntity(prepare.getBlob(body), prepare.getLong(created), prepare.getLong(id)));
                }
                return events;
            } finally {
                prepare.close();
            }
        }, continuation);
    }

    @Override
    public Object delete(List<Long> ids, Continuation<? super Unit> continuation) {
        return DBUtil.performSuspending(database, false, true, connection -> {
            // One statement is reused for every id. reset() after each step lets the next bind run
            // it again. An empty list deletes nothing. Ids that no longer exist change no rows and
            // raise no error.
            SQLiteStatement prepare = connection.prepare("DELETE FROM EVENTS WHERE id = ?");
            try {
                for (Long id : ids) {
                    prepare.bindLong(1, id);
                    prepare.step();
                    prepare.reset();
                }
            } finally {
                prepare.close();
            }
            return Unit.INSTANCE;
        }, continuation);
    }
}
