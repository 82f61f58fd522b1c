package pellevan.saykit.feature.purchase.data.db

import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import pellevan.saykit.core.PurchaseMigration1To2
import pellevan.saykit.feature.purchase.data.db.dao.BillingProductInfoDao

/** The billing database (Room, version 3; its `_Impl` is written by hand). */
abstract class BillingDatabase : RoomDatabase() {
    abstract fun productInfoDao(): BillingProductInfoDao

    companion object {
        /** Version 3 adds t5's c8, which the purchase request adapter writes. */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(connection: SQLiteConnection) = connection.execSQL("ALTER TABLE `t5` ADD COLUMN `c8` TEXT")
        }
        val MIGRATIONS = arrayOf(PurchaseMigration1To2(), MIGRATION_2_3)
    }
}
