/*
 * Binds an EventEntity's id, body blob and creation time into an insert on table EVENTS, for use
 * by Room.
 */
package pellevan.saykit.core;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import pellevan.saykit.feature.analytics.database.EventEntity;

public final class EventAbortInsertAdapter extends EntityInsertAdapter {
    @Override
    public final void bind(SQLiteStatement sQLiteStatement, Object obj) {
        EventEntity eventEntity = (EventEntity) obj;
        sQLiteStatement.bindLong(1, eventEntity.getId());
        sQLiteStatement.bindBlob(2, eventEntity.getBody());
        sQLiteStatement.bindLong(3, eventEntity.getCreated());
    }

    @Override
    public final String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so new entities with id 0 are inserted without
        // a fixed id. OR ABORT makes a row that conflicts with an existing one fail the statement.
        return "INSERT OR ABORT INTO `EVENTS` (`id`,`body`,`created`) VALUES (nullif(?, 0),?,?)";
    }
}
