/*
 * Runs the SQL for the notifications table behind NotificationDao's suspend functions, which Java
 * sees as methods that take a Continuation and return Object. Every public method hands a lambda
 * to DBUtil.performSuspending: reads pass isReadOnly true with no transaction, and writes pass
 * false inside a transaction. Two helpers do the statement work: query maps rows to Notification
 * objects, and forEachId repeats one statement per id. Inserts and batch updates go to the adapter
 * fields instead.
 */
package pellevan.saykit.core;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import pellevan.saykit.feature.notification.db.NotificationDao;
import pellevan.saykit.feature.notification.db.NotificationDatabase_Impl;
import pellevan.saykit.feature.notification.model.Notification;

/**
 * The `notifications` table's queries, in the form Room generates them: each runs through
 * DBUtil.performSuspending on the database's connection.
 */
public final class NotificationDaoImpl implements NotificationDao {
    public final RoomDatabase database;
    /**
     * Turns the trigger_type text into a ScheduleType; text that matches no ScheduleType value
     * makes the row read throw.
     */
    public final NotificationTypeConverters typeConverters = new NotificationTypeConverters();
    /**
     * Both adapters are given this DAO; insert and update hand their rows to them instead of
     * building SQL here.
     */
    public final NotificationInsertAdapter insertAdapter = new NotificationInsertAdapter(this);
    public final NotificationUpdateAdapter updateAdapter = new NotificationUpdateAdapter(this);

    public NotificationDaoImpl(NotificationDatabase_Impl database) {
        this.database = database;
    }

    /** Runs a query with at most one long parameter and reads its rows. */
    private List<Notification> query(SQLiteConnection connection, String sql, Long parameter) {
        SQLiteStatement prepare = connection.prepare(sql);
        try {
            // A null parameter binds nothing, which queryAll relies on for its SELECT without a
            // placeholder.
            if (parameter != null) {
                prepare.bindLong(1, parameter);
            }
            // Columns are found by name, so the order SELECT * returns them in does not matter; a
            // missing column throws before any row is read.
            int id = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "id");
            int title = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "title");
            int message = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "message");
            int deeplink = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "deeplink");
            int icon = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "icon");
            int recurring = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "recurring");
            int triggerType = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "trigger_type");
            int trigger = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "trigger");
            int addedAt = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "added_at");
            int last = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "last_trigger_time");
            int next = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, "next_trigger_time");
            List<Notification> rows = new ArrayList<>();
            while (prepare.step()) {
                // Only message, deeplink, icon and the two trigger times are checked for NULL;
                // recurring is stored as an integer and any nonzero value reads as true.
                rows.add(new Notification(
                    prepare.getText(id),
                    prepare.getText(title),
                    prepare.isNull(message) ? null : prepare.getText(message),
                    prepare.isNull(deeplink) ? null : prepare.getText(deeplink),
                    prepare.isNull(icon) ? null : prepare.getText(icon),
                    prepare.getLong(recurring) != 0,
                    typeConverters.toScheduleType(prepare.getText(triggerType)),
                    prepare.getText(trigger),
                    prepare.getLong(addedAt),
                    prepare.isNull(last) ? null : prepare.getLong(last),
                    prepare.isNull(next) ? null : prepare.getLong(next)
                ));
            }
            return rows;
        } finally {
            // Closing in finally releases the statement even when a lookup or conversion throws
            // partway through.
            prepare.close();
        }
    }

    /** Runs a statement once for each of the given ids, bound after the other parameters. */
    private static Unit forEachId(SQLiteConnection connection, String sql, Collection<String> ids, Long... parameters) {
        // The statement is prepared once and reused; reset after each step rewinds it for the next
        // id, whose bindings replace the previous ones. An empty ids collection prepares and
        // closes it without running it.
        SQLiteStatement prepare = connection.prepare(sql);
        try {
            for (String id : ids) {
                // Parameters take positions 1 to n in order and the id comes last: for
                // updateTriggerTime, the last time goes to 1, the next time to 2 and the id to 3.
                // A null parameter binds SQL NULL.
                int index = 1;
                for (Long parameter : parameters) {
                    if (parameter == null) {
                        prepare.bindNull(index++);
                    } else {
                        prepare.bindLong(index++, parameter);
                    }
                }
                prepare.bindText(index, id);
                prepare.step();
                prepare.reset();
            }
        } finally {
            prepare.close();
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object queryAll(Continuation continuation) {
        return DBUtil.performSuspending(database, true, false,
            connection -> query(connection, "SELECT * FROM notifications", null), continuation);
    }

    @Override
    public Object queryPending(long time, Continuation continuation) {
        // Rows whose next_trigger_time is NULL never match, because comparing NULL is never true.
        // With time 1000 and rows at 900, 1000, 1100 and NULL, this returns 900 then 1000.
        return DBUtil.performSuspending(database, true, false,
            connection -> query(connection, "SELECT * FROM notifications WHERE next_trigger_time <= ? ORDER BY next_trigger_time", time),
            continuation);
    }

    @Override
    public Object queryWithNextTriggerTime(long time, Continuation continuation) {
        return DBUtil.performSuspending(database, true, false, connection -> {
            // The test is strictly greater, so a row due exactly at time counts as pending, not
            // next. Ascending order with LIMIT 1 gives the earliest, such as 1100 from the rows
            // above, and no row gives null.
            List<Notification> rows = query(connection, "SELECT * FROM notifications WHERE next_trigger_time > ? ORDER BY next_trigger_time LIMIT 1", time);
            return rows.isEmpty() ? null : rows.get(0);
        }, continuation);
    }

    @Override
    public Object insert(Notification notification, Continuation<? super Unit> continuation) {
        return DBUtil.performSuspending(database, false, true, connection -> {
            insertAdapter.insert(connection, notification);
            return Unit.INSTANCE;
        }, continuation);
    }

    @Override
    public Object update(List<Notification> notifications, Continuation<? super Unit> continuation) {
        return DBUtil.performSuspending(database, false, true, connection -> {
            updateAdapter.handleMultiple(connection, notifications);
            return Unit.INSTANCE;
        }, continuation);
    }

    @Override
    public Object updateTriggerTime(Collection<String> ids, long lastTriggerTime, Long nextTriggerTime, Continuation<? super Unit> continuation) {
        // A null nextTriggerTime stores NULL, which keeps the row out of both time queries.
        return DBUtil.performSuspending(database, false, true, connection -> forEachId(connection,
            "UPDATE notifications SET last_trigger_time = ?, next_trigger_time = ? WHERE id = ?", ids, lastTriggerTime, nextTriggerTime),
            continuation);
    }

    @Override
    public Object delete(String id, Continuation<? super Unit> continuation) {
        // A one-element list with no parameters puts the id at position 1; List.of throws on a
        // null id.
        return DBUtil.performSuspending(database, false, true,
            connection -> forEachId(connection, "DELETE FROM notifications WHERE id = ?", List.of(id)), continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return DBUtil.performSuspending(database, false, true, connection -> {
            // With no WHERE clause, one step removes every row.
            SQLiteStatement prepare = connection.prepare("DELETE FROM notifications");
            try {
                prepare.step();
            } finally {
                prepare.close();
            }
            return Unit.INSTANCE;
        }, continuation);
    }
}
