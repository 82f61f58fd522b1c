package pellevan.saykit.core;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import pellevan.saykit.feature.purchase.data.db.model.DbProductInfo;

/** Insert adapter for table t3: a product info replaces the stored one with its id. */
public final class BillingProductInfoInsertAdapter extends EntityInsertAdapter<DbProductInfo> {
    public BillingProductInfoInsertAdapter(BillingProductInfoRoomDao dao) {
    }

    @Override
    protected String createQuery() {
        return "INSERT OR REPLACE INTO `t3` (`c1`,`c2`) VALUES (?,?)";
    }

    @Override
    protected void bind(SQLiteStatement statement, DbProductInfo entity) {
        statement.bindText(1, entity.getId());
        statement.bindLong(2, entity.getType().code);
    }
}
