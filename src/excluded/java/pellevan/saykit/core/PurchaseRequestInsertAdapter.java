/*
 * Binds a DbPurchaseRequest to a Room insert statement that writes one row into table t5,
 * replacing any conflicting row. Room takes the SQL from createQuery and then calls bind for each
 * entity. bind fills the eight placeholders in order and binds SQL NULL wherever a field, or the
 * code derived from it, is null.
 */
package pellevan.saykit.core;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import kotlin.time.Duration;

import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseRequest;

public final class PurchaseRequestInsertAdapter extends EntityInsertAdapter {
    public PurchaseRequestInsertAdapter(PurchaseRequestDaoImpl dao) {}

    @Override
    public final void bind(SQLiteStatement statement, Object entity) {
        DbPurchaseRequest request = (DbPurchaseRequest) entity;
        statement.bindText(1, request.getId());
        // The created time is a Duration value. Boxing it lets it pass the same null check as the
        // other columns before it is stored as whole milliseconds at index 2, which is column c6.
        Duration duration = Duration.box_impl(request.getCreatedTime());
        Integer productTypeCode = null;
        Long inWholeMilliseconds;
        if (duration != null) {
            inWholeMilliseconds = Duration.getInWholeMilliseconds_impl(duration.unbox_impl());
        } else {
            inWholeMilliseconds = null;
        }
        if (inWholeMilliseconds == null) {
            statement.bindNull(2);
        } else {
            statement.bindLong(2, inWholeMilliseconds);
        }
        // Status and product type are stored as integer codes. A null status code, or a null
        // product type, leaves columns c7 and c2 NULL.
        Integer statusCode = PurchaseStatusConverter.toCode(request.getStatus());
        if (statusCode == null) {
            statement.bindNull(3);
        } else {
            statement.bindLong(3, statusCode.intValue());
        }
        ProductType productType = request.getProductType();
        if (productType != null) {
            productTypeCode = productType.code;
        }
        if (productTypeCode == null) {
            statement.bindNull(4);
        } else {
            statement.bindLong(4, productTypeCode.intValue());
        }
        String productId = request.getProductId();
        if (productId == null) {
            statement.bindNull(5);
        } else {
            statement.bindText(5, productId);
        }
        String token = request.getToken();
        if (token == null) {
            statement.bindNull(6);
        } else {
            statement.bindText(6, token);
        }
        String orderId = request.getOrderId();
        if (orderId == null) {
            statement.bindNull(7);
        } else {
            statement.bindText(7, orderId);
        }
        String encodedOrder = request.getEncodedOrder();
        if (encodedOrder == null) {
            statement.bindNull(8);
            return;
        }
        statement.bindText(8, encodedOrder);
    }

    @Override
    public final String createQuery() {
        // Placeholders follow this column list, not the column numbering: index 2 fills c6 and
        // index 4 fills c2. The bind indexes and this list must therefore change together.
        return "INSERT OR REPLACE INTO `t5` (`c1`,`c6`,`c7`,`c2`,`c3`,`c4`,`c5`,`c8`) VALUES (?,?,?,?,?,?,?,?)";
    }
}
