package pellevan.saykit.feature.purchase.data.db;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.RoomOpenDelegateMarker;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import kotlin.Lazy;
import kotlin.LazyKt;

import pellevan.saykit.core.BillingProductInfoRoomDao;
import pellevan.saykit.core.FailedConfirmationRoomDao;
import pellevan.saykit.core.PurchaseValidationDaoImpl;
import pellevan.saykit.core.SayPayPurchaseRoomDao;
import pellevan.saykit.feature.purchase.data.db.dao.BillingProductInfoDao;
import pellevan.saykit.feature.purchase.data.db.dao.FailedConfirmationDao;
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseValidationDao;
import pellevan.saykit.feature.purchase.data.db.dao.SayPayPurchaseDao;

/** The implementation Room finds by name for {@link BillingDatabase}; written by hand. */
public final class BillingDatabase_Impl extends BillingDatabase {
    private static final String HASH = "b1a2c3d4e5f60718293a4b5c6d7e8f90";
    private static final String[] TABLES = {"t1", "t2", "t3", "t4", "t5", "t6"};
    private final Lazy<BillingProductInfoDao> productInfoDao = LazyKt.lazy(() -> new BillingProductInfoRoomDao(this));
    private final Lazy<FailedConfirmationDao> failedConfirmationDao = LazyKt.lazy(() -> new FailedConfirmationRoomDao(this));
    private final Lazy<PurchaseValidationDao> purchaseValidationDao = LazyKt.lazy(() -> new PurchaseValidationDaoImpl(this));
    private final Lazy<SayPayPurchaseDao> sayPayPurchaseDao = LazyKt.lazy(() -> new SayPayPurchaseRoomDao(this));

    @Override
    protected RoomOpenDelegateMarker createOpenDelegate() {
        return new RoomOpenDelegate(3, HASH, HASH) {
            @Override
            public void createAllTables(SQLiteConnection connection) {
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t1` (`c1` TEXT NOT NULL, `c2` INTEGER, PRIMARY KEY(`c1`))");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t2` (`c1` TEXT NOT NULL, `c2` INTEGER, `c3` INTEGER, `c4` INTEGER NOT NULL, PRIMARY KEY(`c1`))");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t3` (`c1` TEXT NOT NULL, `c2` INTEGER NOT NULL, PRIMARY KEY(`c1`))");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t4` (`c1` TEXT NOT NULL, `c2` INTEGER NOT NULL, `c3` INTEGER NOT NULL, PRIMARY KEY(`c1`))");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t5` (`c1` TEXT NOT NULL, `c6` INTEGER NOT NULL, `c7` INTEGER NOT NULL, `c2` INTEGER NOT NULL, `c3` TEXT, `c4` TEXT, `c5` TEXT, `c8` TEXT, PRIMARY KEY(`c1`, `c7`, `c6`))");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t6` (`c1` TEXT NOT NULL, `c5` INTEGER, `c2` TEXT NOT NULL, `c3` TEXT, `c4` INTEGER, `c6` INTEGER NOT NULL, `c7` TEXT NOT NULL, PRIMARY KEY(`c1`))");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + HASH + "')");
            }

            @Override
            public void dropAllTables(SQLiteConnection connection) {
                for (String table : TABLES) {
                    SQLite.execSQL(connection, "DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            public void onCreate(SQLiteConnection connection) {
            }

            @Override
            public void onOpen(SQLiteConnection connection) {
                internalInitInvalidationTracker(connection);
            }

            @Override
            public void onPreMigrate(SQLiteConnection connection) {
            }

            @Override
            public void onPostMigrate(SQLiteConnection connection) {
            }

            /** Checks the product info table, the one a DAO reads so far. */
            @Override
            public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
                LinkedHashMap<String, TableInfo.Column> columns = new LinkedHashMap<>();
                columns.put("c1", new TableInfo.Column("c1", "TEXT", true, 1, null, 1));
                columns.put("c2", new TableInfo.Column("c2", "INTEGER", true, 0, null, 1));
                TableInfo expected = new TableInfo("t3", columns, new LinkedHashSet<>(), new LinkedHashSet<>());
                TableInfo found = TableInfo.Companion.read(connection, "t3");
                if (expected.equals(found)) {
                    return new RoomOpenDelegate.ValidationResult(true, null);
                }
                return new RoomOpenDelegate.ValidationResult(false, "t3(DbProductInfo).\n Expected:\n" + expected + "\n Found:\n" + found);
            }
        };
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<>(), new HashMap<>(), TABLES);
    }

    @Override
    public void clearAllTables() {
        performClear(false, TABLES);
    }

    @Override
    public BillingProductInfoDao productInfoDao() {
        return productInfoDao.getValue();
    }

    @Override
    public FailedConfirmationDao failedConfirmationDao() {
        return failedConfirmationDao.getValue();
    }

    @Override
    public PurchaseValidationDao purchaseValidationDao() {
        return purchaseValidationDao.getValue();
    }

    @Override
    public SayPayPurchaseDao sayPayPurchaseDao() {
        return sayPayPurchaseDao.getValue();
    }
}
