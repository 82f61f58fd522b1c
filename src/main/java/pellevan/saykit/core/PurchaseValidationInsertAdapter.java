/*
 * Room insert adapter that writes a DbPurchaseValidation as one row of t2, replacing any row whose
 * key conflicts. bind fills the four placeholders in the column order of createQuery: purchase
 * token, state code, validity and timestamp.
 */
package pellevan.saykit.core;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import pellevan.saykit.core.jvm.Duration;

import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseValidation;

public final class PurchaseValidationInsertAdapter extends EntityInsertAdapter {
    /**
     * The DAO argument is not kept.
     */
    public PurchaseValidationInsertAdapter(PurchaseValidationDaoImpl dao) {
    }

    @Override
    public void bind(SQLiteStatement sQLiteStatement, Object obj) {
        DbPurchaseValidation dbPurchaseValidation = (DbPurchaseValidation) obj;
        sQLiteStatement.bindText(1, dbPurchaseValidation.getPurchaseToken());
        ValidationState state = dbPurchaseValidation.getState();
        Integer stateCode = state != null ? state.code : null;
        if (stateCode == null) {
            sQLiteStatement.bindNull(2);
        } else {
            sQLiteStatement.bindLong(2, stateCode.intValue());
        }
        Boolean valid = dbPurchaseValidation.getValid();
        // The Boolean is stored as 1 or 0, so true becomes 1; a null validity becomes SQL NULL.
        Integer validCode = valid != null ? Integer.valueOf(valid.booleanValue() ? 1 : 0) : null;
        if (validCode == null) {
            sQLiteStatement.bindNull(3);
        } else {
            sQLiteStatement.bindLong(3, validCode.intValue());
        }
        Duration timestamp = Duration.box_impl(dbPurchaseValidation.getTimestamp());
        // The Duration is stored as whole milliseconds, so 1.5 seconds is written as 1500.
        Long timestampMs = timestamp != null ? Long.valueOf(Duration.getInWholeMilliseconds_impl(timestamp.unbox_impl())) : null;
        if (timestampMs == null) {
            sQLiteStatement.bindNull(4);
        } else {
            sQLiteStatement.bindLong(4, timestampMs.longValue());
        }
    }

    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `t2` (`c1`,`c2`,`c3`,`c4`) VALUES (?,?,?,?)";
    }
}
