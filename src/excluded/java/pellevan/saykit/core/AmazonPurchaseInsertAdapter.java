/*
 * Binds one DbAmazonPurchase into the seven placeholders of an INSERT OR REPLACE statement on
 * table t6, for use by Room's EntityInsertAdapter. The product type, the canceled flag and the
 * purchase time are each turned into a number first, and a null value is bound as SQL NULL. The
 * other fields are bound as text.
 */
package pellevan.saykit.core;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import kotlin.time.Duration;

import pellevan.saykit.feature.purchase.data.db.model.DbAmazonPurchase;

/**
 * Keeps the shared converters it was built with and reads them on every bind call.
 */
public final class AmazonPurchaseInsertAdapter extends EntityInsertAdapter {

    public final PurchaseDependencies purchaseDependencies;

    public AmazonPurchaseInsertAdapter(PurchaseDependencies purchaseDependencies) {
        this.purchaseDependencies = purchaseDependencies;
    }

    @Override
    public final void bind(SQLiteStatement sQLiteStatement, Object obj) {
        // The Object parameter must be a DbAmazonPurchase, or the cast throws ClassCastException.
        DbAmazonPurchase dbAmazonPurchase = (DbAmazonPurchase) obj;
        sQLiteStatement.bindText(1, dbAmazonPurchase.getReceiptId());
        ProductTypeConverter productTypeConverter = this.purchaseDependencies.productTypeConverter;
        ProductType productType = dbAmazonPurchase.getProductType();
        productTypeConverter.getClass();
        // A null product type is bound as NULL, and any other type is bound as its integer code.
        Integer valueOf = productType != null ? Integer.valueOf(productType.code) : null;
        if (valueOf == null) {
            sQLiteStatement.bindNull(2);
        } else {
            sQLiteStatement.bindLong(2, valueOf.intValue());
        }
        sQLiteStatement.bindText(3, dbAmazonPurchase.getSku());
        String userId = dbAmazonPurchase.getUserId();
        if (userId == null) {
            sQLiteStatement.bindNull(4);
        } else {
            sQLiteStatement.bindText(4, userId);
        }
        Boolean canceled = dbAmazonPurchase.getCanceled();
        // The boolean is stored as an integer: true becomes 1 and false becomes 0, while a null
        // flag stays NULL.
        Integer valueOf2 = canceled != null ? Integer.valueOf(canceled.booleanValue() ? 1 : 0) : null;
        if (valueOf2 == null) {
            sQLiteStatement.bindNull(5);
        } else {
            sQLiteStatement.bindLong(5, (long) valueOf2.intValue());
        }
        DurationConverter durationConverter = this.purchaseDependencies.durationConverter;
        Duration duration = Duration.box_impl(dbAmazonPurchase.getPurchaseTime());
        durationConverter.getClass();
        // The purchase time is wrapped as a Kotlin Duration and stored as whole milliseconds, so
        // any part below one millisecond is dropped. For example, 1.5 s is stored as 1500.
        Long valueOf3 = duration != null ? Long.valueOf(Duration.getInWholeMilliseconds_impl(duration.unbox_impl())) : null;
        if (valueOf3 == null) {
            sQLiteStatement.bindNull(6);
        } else {
            sQLiteStatement.bindLong(6, valueOf3.longValue());
        }
        sQLiteStatement.bindText(7, dbAmazonPurchase.getMarketplace());
    }

    @Override
    public final String createQuery() {
        // The placeholders follow this column list, not the column names. Bind index 2 (the
        // product type code) goes to c5, and index 3 (the sku) goes to c2. A row that conflicts
        // with an existing key replaces that row.
        return "INSERT OR REPLACE INTO `t6` (`c1`,`c5`,`c2`,`c3`,`c4`,`c6`,`c7`) VALUES (?,?,?,?,?,?,?)";
    }
}
