/*
 * Covers the SayPay checkout in three parts: asking the backend which products it sells, opening
 * the web shop and returning its deep link when the game resumes, and merging synced purchases
 * into the local database. Each test gets a fresh container whose HTTP client talks to the backend
 * stub and whose billing client is the fake offering only COINS. Prices and product details
 * therefore come from that one product. The stub is closed after each test.
 */
package pellevan.saykit.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.gson.JsonParser
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.SayKit
import pellevan.saykit.core.ConfirmationStatus.ConfirmationFailed
import pellevan.saykit.core.ConfirmationStatus.Confirmed
import pellevan.saykit.core.ConfirmationStatus.NotConfirmed
import pellevan.saykit.core.PurchaseTest.Companion.COINS
import pellevan.saykit.feature.purchase.data.db.model.DbSayPayPurchase
import pellevan.saykit.stubs.BackendStub
import pellevan.saykit.stubs.FakeBillingClient

@RunWith(RobolectricTestRunner::class)
class SayPayTest {
    private val app = testContainer()
    private val backend = BackendStub()

    init {
        app.httpClient = backend.client()
        app.setBillingClientFactory { _, listener -> FakeBillingClient(listener).apply { offer(COINS) } }
    }

    @After
    fun close() = backend.close()

    @Test
    fun theCheckoutTellsWhichProductsItSellsInThePlayCountry() {
        // The stub sells only coins. gems is not offered by the fake billing client, so it is
        // neither sent nor returned.
        backend.supportedProducts = """["coins"]"""
        val result = LinkedBlockingQueue<List<String>>()
        SayKit.verifySayPayProducts(listOf("coins", "gems"), ProductType.Consumable) { result += it }
        assertEquals(listOf("coins"), result.poll(5, TimeUnit.SECONDS))
        val sent = JsonParser.parseString(backend.verifications.single()).asJsonObject
        assertEquals("US", sent["country"].asString)
        val item = sent["productItems"].asJsonArray.single().asJsonObject
        // The item is priced from COINS: 990000 micros become 0.99 in USD.
        assertEquals(listOf("coins", "USD", "0.99"), listOf("productId", "currency", "price").map { item[it].asString })
    }

    @Test
    fun theWebShopOpensAndItsDeepLinkComesBackWhenTheGameResumes() {
        val game = Robolectric.buildActivity(Activity::class.java).setup()
        val result = LinkedBlockingQueue<String>()
        SayKit.showSayPayWebShop("https://shop.example/pay") { result += it }
        val shadowApp = shadowOf(RuntimeEnvironment.getApplication())
        // Waits up to about 2 s for the shop to start its activity, which happens off the test
        // thread.
        repeat(200) { if (shadowApp.peekNextStartedActivity() == null) Thread.sleep(10) }
        assertEquals("https://shop.example/pay", shadowApp.nextStartedActivity.dataString)
        game.pause()
        // Pausing the activity and sleeping before resume gives the shop's coroutine time to
        // register the game leaving.
        Thread.sleep(200) // lets the shop's coroutine see the game leave before it comes back
        // The deep link is handed over by setting the activity's intent before resume. Its
        // status=paid query comes back as the JSON object below.
        game.get().intent = Intent(Intent.ACTION_VIEW, Uri.parse("games.resourcer.hex://saykit/shop?status=paid"))
        game.resume()
        assertEquals("""{"status":"paid"}""", result.poll(5, TimeUnit.SECONDS))
    }

    @Test
    fun syncedPurchasesMoveOneStatusStepAndTheRestSettle() = runBlocking {
        val dao = app.billingDatabase.sayPayPurchaseDao()
        dao.insert(listOf(p("a", NotConfirmed), p("b", Confirmed), p("c", ConfirmationFailed), p("d", Confirmed), p("e", ConfirmationFailed)))
        // Rows present both locally and in the synced list change status. a goes from NotConfirmed
        // to ConfirmationFailed, b goes from Confirmed back to NotConfirmed, and c stays
        // ConfirmationFailed. The new f is added as NotConfirmed. Of the rows missing from the
        // list, d stays Confirmed and e goes from ConfirmationFailed to Confirmed. Only b and f
        // come back as open.
        val open = app.sayPayStorage.syncPurchases(listOf(p("a", NotConfirmed), p("b", NotConfirmed), p("c", NotConfirmed), p("f", NotConfirmed)))
        assertEquals(setOf("b", "f"), open.map { it.transactionId }.toSet())
        val all = dao.queryAll(ConfirmationStatus.entries).associate { it.transactionId to it.status }
        assertEquals(
            mapOf("a" to ConfirmationFailed, "b" to NotConfirmed, "c" to ConfirmationFailed, "d" to Confirmed, "e" to Confirmed, "f" to NotConfirmed),
            all,
        )
    }

    /**
     * Builds a stored purchase with the given id and status, with 0 in the third field of every
     * row.
     */
    private fun p(id: String, status: ConfirmationStatus) = DbSayPayPurchase(id, status, 0)
}
