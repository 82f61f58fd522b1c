/*
 * Room insert adapter that writes a Notification as one row of the notifications table, replacing
 * any existing row it conflicts with. bind fills the eleven placeholders in the column order of
 * the query, so the two must change together.
 */
package pellevan.saykit.core;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import pellevan.saykit.feature.notification.model.Notification;

public final class NotificationInsertAdapter extends EntityInsertAdapter<Notification> {

    public final NotificationDaoImpl dao;

    public NotificationInsertAdapter(NotificationDaoImpl dao) {
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `notifications` (`id`,`title`,`message`,`deeplink`,`icon`,`recurring`,`trigger_type`,`trigger`,`added_at`,`last_trigger_time`,`next_trigger_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(SQLiteStatement stmt, Notification entity) {
        stmt.bindText(1, entity.getId());
        stmt.bindText(2, entity.getTitle());
        // Nullable text columns get an explicit NULL; message, deeplink and icon all follow this
        // pattern.
        String message = entity.getMessage();
        if (message == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindText(3, message);
        }
        String deeplink = entity.getDeeplink();
        if (deeplink == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindText(4, deeplink);
        }
        String icon = entity.getIcon();
        if (icon == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindText(5, icon);
        }
        // The boolean is stored as integer 1 or 0, since SQLite has no boolean type.
        stmt.bindLong(6, entity.isRecurring() ? 1L : 0L);
        dao.typeConverters.getClass();
        // The trigger type is stored as the string in its value field.
        stmt.bindText(7, entity.getTriggerType().value);
        stmt.bindText(8, entity.getTrigger());
        stmt.bindLong(9, entity.getAddedAt());
        // Nullable trigger times bind NULL explicitly, since unboxing a null Long would throw.
        if (entity.getLastTriggerTime() == null) {
            stmt.bindNull(10);
        } else {
            stmt.bindLong(10, entity.getLastTriggerTime());
        }
        if (entity.getNextTriggerTime() == null) {
            stmt.bindNull(11);
        } else {
            stmt.bindLong(11, entity.getNextTriggerTime());
        }
    }
}
