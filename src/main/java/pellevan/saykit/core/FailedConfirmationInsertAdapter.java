/*
 * Binds a DbFailedConfirmation into an INSERT OR REPLACE on table t1. Its purchase token goes into
 * c1, and its product type's integer code goes into c2, or NULL when there is no type.
 */
package pellevan.saykit.core;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import pellevan.saykit.feature.purchase.data.db.model.DbFailedConfirmation;

public final class FailedConfirmationInsertAdapter extends EntityInsertAdapter {
    public FailedConfirmationInsertAdapter(FailedConfirmationRoomDao dao) {
    }

    @Override
    public final void bind(SQLiteStatement sQLiteStatement, Object obj) {
        DbFailedConfirmation dbFailedConfirmation = (DbFailedConfirmation) obj;
        sQLiteStatement.bindText(1, dbFailedConfirmation.getPurchaseToken());
        ProductType productType = dbFailedConfirmation.getProductType();
        // The type is stored as its integer code, not as a name, so reading it back needs the same
        // code mapping.
        Integer typeCode = productType != null ? Integer.valueOf(productType.code) : null;
        if (typeCode == null) {
            sQLiteStatement.bindNull(2);
        } else {
            sQLiteStatement.bindLong(2, typeCode.intValue());
        }
    }

    @Override
    public final String createQuery() {
        // A row whose key conflicts with an existing row replaces it.
        return "INSERT OR REPLACE INTO `t1` (`c1`,`c2`) VALUES (?,?)";
    }
}
