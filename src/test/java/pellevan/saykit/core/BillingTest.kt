/*
 * Runs the billing and purchase code under Robolectric, either with no Play Store or with a
 * FakeBillingClient supplied through setBillingClientFactory. Purchase work runs in app.scope, and
 * the test runs the main looper until it finishes. It then checks the result, the billing state
 * and the premium flag. The last two tests use the billing Room database directly: one checks that
 * a row is replaced by product id, and one migrates a version 1 file built by hand.
 */
package pellevan.saykit.core

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import com.android.billingclient.api.BillingClient.BillingResponseCode
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.feature.purchase.data.db.model.DbProductInfo
import pellevan.saykit.stubs.FakeBillingClient

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private val app = testContainer()

    /** Runs the main looper until [done] holds. */
    private fun until(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun withNoPlayStoreTheSetupFailsAndTheReconnectionLoopRuns() {
        app.billing().init(true, true)
        // The reconnection job exists only after setup has failed, so waiting for it also waits
        // for billingState to hold the error.
        until { app.billingApi.connectionJob != null }
        val failed = app.billingApi.billingState.value as ErrorEvent
        assertEquals(BillingResponseCode.BILLING_UNAVAILABLE, failed.error.responseCode)
    }

    @Test
    fun withNoPlayStoreRestoreFindsNothingPurchased() {
        // restore runs in app.scope, so the test thread stays free to idle the main looper.
        val restore = app.scope.async { app.purchases().restore() }
        until { restore.isCompleted }
        assertEquals(PurchaseResultSuccess(false), restore.getCompleted())
        assertFalse(app.purchaseState.isPremium.value)
    }

    @Test
    fun anOwnedPurchaseMakesRestoreReportPremium() {
        // The client owns one no_ads purchase, which restore is expected to turn into premium.
        val play = FakeBillingClient().apply { own("""{"productId":"no_ads","purchaseToken":"t1","purchaseState":0}""") }
        app.setBillingClientFactory { _, _ -> play }
        val restore = app.scope.async { app.purchases().restore() }
        until { restore.isCompleted }
        assertEquals(PurchaseResultSuccess(true), restore.getCompleted())
        assertTrue(app.purchaseState.isPremium.value)
    }

    @Test
    fun productInfosAreStoredByIdAndReadBack() = runBlocking {
        val dao = app.billingDatabase.productInfoDao()
        dao.insert(listOf(DbProductInfo("coins", ProductType.Consumable), DbProductInfo("vip", ProductType.NonConsumable)))
        // Inserting vip a second time replaces the earlier row, since the query returns the
        // Subscription type.
        dao.insert(DbProductInfo("vip", ProductType.Subscription))
        // The unknown id "zz" produces no row and is skipped.
        assertEquals(listOf(DbProductInfo("vip", ProductType.Subscription)), dao.query(listOf("vip", "zz")))
    }

    @Test
    fun aVersion1DatabaseMigratesToTheRequestColumnOfVersion3() {
        // The file is created before the app opens its database, so Room finds an existing version
        // 1 database. mkdirs makes sure the databases folder exists.
        val file = RuntimeEnvironment.getApplication().getDatabasePath("saykit_billing.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL("CREATE TABLE t1 (c1 TEXT NOT NULL, c2 INTEGER, PRIMARY KEY(c1))")
            it.execSQL("CREATE TABLE t2 (c1 TEXT NOT NULL, c2 INTEGER, c3 INTEGER, c4 INTEGER NOT NULL, PRIMARY KEY(c1))")
            it.execSQL("CREATE TABLE t3 (c1 TEXT NOT NULL, c2 INTEGER NOT NULL, PRIMARY KEY(c1))")
            it.version = 1
        }
        // Opening the database runs the migrations, after which table t5 has a c8 column and no
        // rows.
        app.billingDatabase.openHelper.writableDatabase.query("SELECT c8 FROM t5").use { assertEquals(0, it.count) }
    }
}
