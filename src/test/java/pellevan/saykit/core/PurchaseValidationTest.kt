/*
 * Checks that a purchase is validated by a backend stub before it is consumed, that the answer is
 * cached under the purchase token, and that a failed confirmation is stored and retried with
 * back-off. The init block routes the container's HTTP client to the stub, installs the fake
 * billing client offering COINS, sets up an activity and calls init(true, true) on billing before
 * any purchase. buy queues PURCHASE and waits for the callback. until pumps the main looper, so
 * work that posts back to it can finish. The stub is closed after each test.
 */
package pellevan.saykit.core

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.Purchase
import com.google.gson.JsonParser
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.SayKit
import pellevan.saykit.core.PurchaseTest.Companion.COINS
import pellevan.saykit.core.PurchaseTest.Companion.PURCHASE
import pellevan.saykit.feature.purchase.data.db.model.DbFailedConfirmation
import pellevan.saykit.stubs.BackendStub
import pellevan.saykit.stubs.FakeBillingClient

@RunWith(RobolectricTestRunner::class)
class PurchaseValidationTest {
    private val app = testContainer()
    private val backend = BackendStub()
    private val play: FakeBillingClient
    private val results = CopyOnWriteArrayList<Boolean>()

    init {
        app.httpClient = backend.client()
        app.setBillingClientFactory { _, listener -> FakeBillingClient(listener).apply { offer(COINS) } }
        play = app.billingApi.client.value as FakeBillingClient
        Robolectric.buildActivity(Activity::class.java).setup()
        app.billing().init(true, true)
    }

    @After
    fun close() = backend.close()

    /**
     * Polls at most 400 times with 10 ms sleeps, about 4 s in all. It returns when done() is true
     * and returns silently otherwise.
     */
    private fun until(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    private fun buy() {
        play.buyNext(PURCHASE)
        SayKit.buyProduct("coins", ProductType.Consumable, null, null) { _, purchased -> results += purchased }
        until { results.isNotEmpty() }
    }

    /**
     * Reads the stored failed confirmations; runBlocking is needed because the DAO call suspends.
     */
    private fun failed() = runBlocking { app.failedConfirmationDao.getAll() }

    @Test
    fun aPurchaseIsValidatedByTheBackendAndTheAnswerCached() {
        backend.validation = """{"valid":true,"state":0}"""
        buy()
        assertEquals(listOf(true), results)
        // The stub records each validation request body, so single() also proves that exactly one
        // request was sent.
        val sent = JsonParser.parseString(backend.validations.single()).asJsonObject
        assertEquals("GPA.1", sent["transaction_id"].asString)
        assertEquals("coins", sent["product_id"].asString)
        assertEquals(0.99f, sent["price"].asFloat)
        val cached = runBlocking { app.purchaseValidationDao.get("tok1") }!!
        // The reply's state 0 is cached as ValidationState.Purchased together with valid=true,
        // keyed by the token tok1.
        assertEquals(ValidationState.Purchased to true, cached.state to cached.valid)
        assertEquals(listOf("tok1"), play.consumed)
    }

    @Test
    fun anInvalidPurchaseIsNeitherConsumedNorRetriedAndNotSentTwice() {
        // No validation reply is set here, so the purchase is reported not bought, is not consumed
        // and is not queued for retry.
        buy()
        assertEquals(listOf(false), results)
        assertEquals(emptyList<String>(), play.consumed)
        assertEquals(emptyList<DbFailedConfirmation>(), failed())
        // Validating the same token again returns false without a new request, which the count of
        // one below confirms: the invalid answer is remembered.
        assertFalse(runBlocking { app.purchaseValidator.validate(Purchase(PURCHASE, "signature"), null, null) })
        assertEquals(1, backend.validations.size)
    }

    @Test
    fun aFailedConfirmationIsStoredThenRetriedAfterTheBackOffAndRemoved() {
        // A 500 reply counts as a failed confirmation. The purchase is reported false and stored
        // under its token with its product type, ready for a retry.
        backend.validationCode = 500
        buy()
        assertEquals(listOf(false), results)
        assertEquals(listOf(DbFailedConfirmation("tok1", ProductType.Consumable)), failed())
        // After the stub starts answering 200 with a valid reply, the retry consumes tok1 and only
        // then removes the stored row. The two waits follow that order.
        backend.validationCode = 200
        backend.validation = """{"valid":true,"state":0}"""
        until { play.consumed.isNotEmpty() }
        assertEquals(listOf("tok1"), play.consumed)
        until { failed().isEmpty() }
        assertEquals(emptyList<DbFailedConfirmation>(), failed())
    }

    @Test
    fun retriesBackOffFromOneSecondDoublingUpToThirty() {
        val helper = app.reconfirmationHelper
        // The delay starts at 1 s and doubles on each call, capped at 30 s: 16 doubled is 32,
        // which becomes 30, and the cap holds after that.
        assertEquals(listOf(1, 2, 4, 8, 16, 30, 30).map { it.seconds }, List(7) { helper.nextDelay() })
    }
}
