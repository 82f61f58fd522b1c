/*
 * A Room DAO for product info rows in table t3. Its suspend methods hand a lambda to
 * DBUtil.performSuspending, and the static helpers then run on the connection Room supplies.
 * Inserts go through BillingProductInfoInsertAdapter inside a write transaction. Queries build an
 * IN clause with one placeholder per id, then map each row back into DbProductInfo. The product
 * type is decoded through ProductTypeConverter.
 */
package pellevan.saykit.core;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import pellevan.saykit.feature.purchase.data.db.BillingDatabase_Impl;
import pellevan.saykit.feature.purchase.data.db.dao.BillingProductInfoDao;
import pellevan.saykit.feature.purchase.data.db.model.DbProductInfo;

public final class BillingProductInfoRoomDao implements BillingProductInfoDao {

    public final RoomDatabase database;

    public final ProductTypeConverter productTypeConverter = new ProductTypeConverter();

    /**
     * The adapter is built with this DAO, so it can reach the DAO's state when binding.
     */
    public final BillingProductInfoInsertAdapter insertAdapter;

    public BillingProductInfoRoomDao(BillingDatabase_Impl billingDatabase_Impl) {
        this.database = billingDatabase_Impl;
        this.insertAdapter = new BillingProductInfoInsertAdapter(this);
    }

    /**
     * Binds the ids in list order, starting at index 1. For example, ids [a, b] bind a to 1 and b
     * to 2. Columns c1 and c2 are looked up by name, and a missing column throws. The statement is
     * closed in the finally block even when a row throws.
     */
    public static final List queryByIds(String sql, List ids, BillingProductInfoRoomDao dao, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        ArrayList result;
        try {
            Iterator iterator = ids.iterator();
            int i = 1;
            while (iterator.hasNext()) {
                statement.bindText(i, (String) iterator.next());
                i++;
            }
            int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c1");
            int typeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c2");
            result = new ArrayList<>();
            while (statement.step()) {
                String text = statement.getText(idColumn);
                Integer typeCode = statement.isNull(typeColumn) ? null
                        : Integer.valueOf((int) statement.getLong(typeColumn));
                // A row whose type column is NULL, or whose code fromCode maps to null, aborts the
                // whole query with IllegalStateException. No partial list is returned in that
                // case.
                ProductType productType = ProductTypeConverter.fromCode(typeCode);
                if (productType == null) {
                    throw new IllegalStateException("Expected NON-NULL 'pellevan.saykit.feature.purchase.model.BillingProductType', but it was NULL.");
                }
                result.add(new DbProductInfo(text, productType));
            }
        } finally {
            statement.close();
        }
        return result;
    }

    /**
     * Returns Unit so the helper can serve as the result of the performSuspending lambda.
     */
    public static final Unit insertList(BillingProductInfoRoomDao billingProductInfoRoomDao, List list, SQLiteConnection sQLiteConnection) {
        billingProductInfoRoomDao.insertAdapter.insert(sQLiteConnection, list);
        return Unit.INSTANCE;
    }

    public static final Unit insertInfo(BillingProductInfoRoomDao billingProductInfoRoomDao, DbProductInfo dbProductInfo, SQLiteConnection sQLiteConnection) {
        billingProductInfoRoomDao.insertAdapter.insert(sQLiteConnection, dbProductInfo);
        return Unit.INSTANCE;
    }

    @Override
    public final Object insert(List list, Continuation continuation) {
        // This runs as a write (not read-only) inside a transaction, so a list that fails part way
        // leaves none of its rows committed.
        Object performSuspending = DBUtil.performSuspending(this.database, false, true, connection -> insertList(this, list, connection), continuation);
        // If the work suspended, the COROUTINE_SUSPENDED marker is passed up. Otherwise the call
        // completed and Unit is returned.
        return performSuspending == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? performSuspending : Unit.INSTANCE;
    }

    @Override
    public final Object insert(DbProductInfo dbProductInfo, Continuation continuation) {
        Object performSuspending = DBUtil.performSuspending(this.database, false, true, connection -> insertInfo(this, dbProductInfo, connection), continuation);
        return performSuspending == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? performSuspending : Unit.INSTANCE;
    }

    @Override
    public final Object query(List list, Continuation continuation) {
        StringBuilder newStringBuilder = new StringBuilder();
        newStringBuilder.append("SELECT * FROM t3 WHERE c1 IN (");
        // Adds one placeholder per id. For example, three ids give "IN (?,?,?)", which queryByIds
        // then fills in order.
        StringUtil.appendPlaceholders(newStringBuilder, list.size());
        newStringBuilder.append(")");
        String sql = newStringBuilder.toString();
        // Runs read-only with no transaction, and returns the List built by queryByIds.
        return DBUtil.performSuspending(this.database, true, false, connection -> queryByIds(sql, list, this, connection), continuation);
    }
}
