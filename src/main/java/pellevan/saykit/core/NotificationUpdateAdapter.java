/*
 * Room update adapter that overwrites every column of the notifications row whose id matches the
 * entity's, aborting on a constraint conflict. The first eleven placeholders are bound as in the
 * insert adapter, and the id is then bound again for the WHERE clause.
 */
package pellevan.saykit.core;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;

import pellevan.saykit.feature.notification.model.Notification;

public final class NotificationUpdateAdapter extends EntityDeleteOrUpdateAdapter<Notification> {
    public final NotificationDaoImpl dao;

    public NotificationUpdateAdapter(NotificationDaoImpl dao) {
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        return "UPDATE OR ABORT `notifications` SET `id` = ?,`title` = ?,`message` = ?,`deeplink` = ?,`icon` = ?,`recurring` = ?,`trigger_type` = ?,`trigger` = ?,`added_at` = ?,`last_trigger_time` = ?,`next_trigger_time` = ? WHERE `id` = ?";
    }

    @Override
    public void bind(SQLiteStatement stmt, Notification entity) {
        // Placeholder 1 sets id to the same value the WHERE clause matches, so this adapter never
        // changes a row's key.
        stmt.bindText(1, entity.getId());
        stmt.bindText(2, entity.getTitle());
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
        // The boolean becomes 1 or 0, and the trigger type is written as its value string.
        stmt.bindLong(6, entity.isRecurring() ? 1L : 0L);
        dao.typeConverters.getClass();
        stmt.bindText(7, entity.getTriggerType().value);
        stmt.bindText(8, entity.getTrigger());
        stmt.bindLong(9, entity.getAddedAt());
        // Nullable Long columns bind NULL explicitly instead of unboxing a null.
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
        // The twelfth placeholder selects the row; an entity whose id is not stored updates
        // nothing.
        stmt.bindText(12, entity.getId());
    }
}
