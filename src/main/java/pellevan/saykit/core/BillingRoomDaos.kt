/*
 * Hand-written Room DAOs for failed confirmations (t1), purchase validations (t2) and SayPay
 * purchases (t4), all going through Room's performSuspending, which runs reads read-only and
 * writes in a transaction. The private helpers bind arguments by position, step a prepared
 * statement and build IN lists, so every query and update here shares one binding rule.
 */
package pellevan.saykit.core

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.time.Duration.Companion.milliseconds
import pellevan.saykit.feature.purchase.data.db.dao.FailedConfirmationDao
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseValidationDao
import pellevan.saykit.feature.purchase.data.db.dao.SayPayPurchaseDao
import pellevan.saykit.feature.purchase.data.db.model.DbFailedConfirmation
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseValidation
import pellevan.saykit.feature.purchase.data.db.model.DbSayPayPurchase

/** Runs [sql] with [args] bound in order (text, or a number) and maps each row. */
private fun <T> SQLiteConnection.query(sql: String, args: List<Any>, row: (SQLiteStatement) -> T): List<T> =
    prepare(sql).use { statement ->
        args.forEachIndexed { i, arg -> if (arg is String) statement.bindText(i + 1, arg) else statement.bindLong(i + 1, (arg as Int).toLong()) }
        // step returns true while a row is current, so each row is mapped before the next step
        // moves on, and the statement is closed by use afterwards.
        buildList { while (statement.step()) add(row(statement)) }
    }

/**
 * An UPDATE or DELETE yields no rows, so the first step runs it and returns false; the empty
 * mapper and the trailing let drop the empty list.
 */
private fun SQLiteConnection.update(sql: String, args: List<Any>) = query(sql, args) { }.let { }

/**
 * appendPlaceholders adds count question marks separated by commas, so a count of 3 gives "... IN
 * (?,?,?)" and the caller must bind exactly that many values after any earlier ones.
 */
private fun inList(sql: String, count: Int) = StringBuilder(sql).apply { appendPlaceholders(this, count); append(")") }.toString()

/** Room DAO for the failed confirmations in table t1 (token c1, product type code c2). */
class FailedConfirmationRoomDao(private val database: RoomDatabase) : FailedConfirmationDao {
    // Inserts go through a separate adapter, while reads and deletes use the SQL helpers above.
    private val insertAdapter = FailedConfirmationInsertAdapter(this)

    override suspend fun insert(list: List<DbFailedConfirmation>) =
        performSuspending(database, false, true) { insertAdapter.insert(it, list) }

    override suspend fun deleteAll() = performSuspending(database, false, true) { it.update("DELETE FROM t1", emptyList()) }

    override suspend fun delete(purchaseToken: String) =
        performSuspending(database, false, true) { it.update("DELETE FROM t1 WHERE c1 = ?", listOf(purchaseToken)) }

    // Each row is rebuilt from columns looked up by name, so column order in t1 does not matter.
    override suspend fun getAll(): List<DbFailedConfirmation> = performSuspending(database, true, false) { connection ->
        connection.query("SELECT * FROM t1", emptyList()) {
            val type = getColumnIndexOrThrow(it, "c2")
            // A null type column stays null; otherwise the stored integer code is turned back into
            // a product type.
            DbFailedConfirmation(it.getText(getColumnIndexOrThrow(it, "c1")), if (it.isNull(type)) null else ProductTypeConverter.fromCode(it.getLong(type).toInt()))
        }
    }
}

/** Room DAO for the cached purchase validations in table t2 (token c1, state c2, valid c3, time ms c4). */
class PurchaseValidationDaoImpl(private val database: RoomDatabase) : PurchaseValidationDao {
    private val insertAdapter = PurchaseValidationInsertAdapter(this)

    override suspend fun insert(validation: DbPurchaseValidation) =
        performSuspending(database, false, true) { insertAdapter.insert(it, validation) }

    override suspend fun get(purchaseToken: String): DbPurchaseValidation? = performSuspending(database, true, false) { connection ->
        connection.query("SELECT * FROM t2 WHERE c1 = ?", listOf(purchaseToken)) {
            val state = getColumnIndexOrThrow(it, "c2")
            val valid = getColumnIndexOrThrow(it, "c3")
            // c3 is stored as an integer where any nonzero value reads as true, and c4 is read
            // back as milliseconds; firstOrNull returns null when no row has the token.
            DbPurchaseValidation(
                it.getText(getColumnIndexOrThrow(it, "c1")),
                if (it.isNull(state)) null else ValidationState.fromCode(it.getLong(state).toInt()),
                if (it.isNull(valid)) null else it.getLong(valid) != 0L,
                it.getLong(getColumnIndexOrThrow(it, "c4")).milliseconds,
            )
        }.firstOrNull()
    }
}

/** Room DAO for the SayPay purchases in table t4 (transaction id c1, status code c2, time ms c3). */
class SayPayPurchaseRoomDao(private val database: RoomDatabase) : SayPayPurchaseDao {
    /**
     * INSERT OR REPLACE makes a row whose key conflicts with a stored one overwrite it instead of
     * failing.
     */
    private val insertAdapter = object : EntityInsertAdapter<DbSayPayPurchase>() {
        override fun createQuery() = "INSERT OR REPLACE INTO `t4` (`c1`,`c2`,`c3`) VALUES (?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: DbSayPayPurchase) {
            statement.bindText(1, entity.transactionId)
            statement.bindLong(2, entity.status.code.toLong())
            statement.bindLong(3, entity.time)
        }
    }

    /**
     * Every t4 read maps rows through this one function, so a status code unknown to fromCode
     * fails the same way everywhere.
     */
    private fun read(statement: SQLiteStatement) = DbSayPayPurchase(
        statement.getText(getColumnIndexOrThrow(statement, "c1")),
        ConfirmationStatus.fromCode(statement.getLong(getColumnIndexOrThrow(statement, "c2")).toInt()),
        statement.getLong(getColumnIndexOrThrow(statement, "c3")),
    )

    override suspend fun queryAllWithTransactionIds(transactionIds: List<String>) = performSuspending(database, true, false) {
        it.query(inList("SELECT * FROM t4 WHERE c1 IN (", transactionIds.size), transactionIds, ::read)
    }

    override suspend fun insert(list: List<DbSayPayPurchase>) =
        performSuspending(database, false, true) { insertAdapter.insert(it, list) }

    override suspend fun setConfirmedIfFailedAndNotIn(transactionIds: List<String>) = performSuspending(database, false, true) {
        val sql = inList("UPDATE t4 SET c2 = ? WHERE c2 = ? AND c1 NOT IN (", transactionIds.size)
        // Arguments follow placeholder order: the new status, then the status a row must have,
        // then the ids; ids [a, b] bind as [Confirmed, ConfirmationFailed, a, b], turning failed
        // rows outside the list into confirmed ones.
        it.update(sql, listOf(ConfirmationStatus.Confirmed.code, ConfirmationStatus.ConfirmationFailed.code) + transactionIds)
    }

    override suspend fun setConfirmationFailedIfConfirmedAndIn(transactionIds: List<String>) = performSuspending(database, false, true) {
        val sql = inList("UPDATE t4 SET c2 = ? WHERE c2 = ? AND c1 IN (", transactionIds.size)
        // The inverse of the update above: confirmed rows whose id is in the list are set back to
        // failed.
        it.update(sql, listOf(ConfirmationStatus.ConfirmationFailed.code, ConfirmationStatus.Confirmed.code) + transactionIds)
    }

    override suspend fun queryAll(statuses: List<ConfirmationStatus>) = performSuspending(database, true, false) {
        // Statuses are bound as their Int codes, because the query helper binds only text or Int
        // values.
        it.query(inList("SELECT * FROM t4 WHERE c2 IN (", statuses.size), statuses.map { s -> s.code }, ::read)
    }
}
