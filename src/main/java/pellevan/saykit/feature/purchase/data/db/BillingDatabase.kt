/*
 * Declares the billing database's four DAO accessors and its schema migrations;
 * BillingDatabase_Impl supplies the accessors and the version 3 tables.
 */
package pellevan.saykit.feature.purchase.data.db

import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import pellevan.saykit.core.PurchaseMigration1To2
import pellevan.saykit.feature.purchase.data.db.dao.BillingProductInfoDao
import pellevan.saykit.feature.purchase.data.db.dao.FailedConfirmationDao
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseValidationDao
import pellevan.saykit.feature.purchase.data.db.dao.SayPayPurchaseDao

/** The billing database (Room, version 3; its `_Impl` is written by hand). */
abstract class BillingDatabase : RoomDatabase() {
    abstract fun productInfoDao(): BillingProductInfoDao
    abstract fun failedConfirmationDao(): FailedConfirmationDao
    abstract fun purchaseValidationDao(): PurchaseValidationDao
    abstract fun sayPayPurchaseDao(): SayPayPurchaseDao

    companion object {
        /** Version 3 adds t5's c8, which the purchase request adapter writes. */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            // ALTER TABLE ADD COLUMN appends c8 as a nullable column, so existing rows read NULL,
            // and it lands last, where the version 3 create statement also puts it.
            override fun migrate(connection: SQLiteConnection) = connection.execSQL("ALTER TABLE `t5` ADD COLUMN `c8` TEXT")
        }
        /**
         * Ordered by version, so a version 1 database runs the 1 to 2 step and then 2 to 3.
         */
        val MIGRATIONS = arrayOf(PurchaseMigration1To2(), MIGRATION_2_3)
    }
}
