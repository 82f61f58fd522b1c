package pellevan.saykit.core

import android.app.Activity
import android.os.Looper
import com.google.gson.JsonParser
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.SayKit
import pellevan.saykit.stubs.FakeBillingClient

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    private val app = testContainer()
    private lateinit var play: FakeBillingClient
    private val results = CopyOnWriteArrayList<Boolean>()

    init {
        app.setBillingClientFactory { _, listener -> FakeBillingClient(listener).apply { offer(COINS) }.also { play = it } }
        Robolectric.buildActivity(Activity::class.java).setup()
    }

    private fun buy(type: ProductType = ProductType.Consumable) {
        SayKit.buyProduct("coins", type, null, "shop") { _, purchased -> results += purchased }
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (results.isNotEmpty()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun aBoughtConsumableIsConsumedAndTrackedAsIapAndroid() {
        app.billingApi.client.value.let { (it as FakeBillingClient).buyNext(PURCHASE) }
        buy()
        assertEquals(listOf(true), results)
        assertEquals(listOf("tok1"), play.consumed)
        val data = JsonParser.parseString(app.events("iap_android").single()["extra"].asString).asJsonObject
        assertEquals("coins", data["store_product_id"].asString)
        assertEquals(0.99f, data["price"].asFloat)
        assertEquals("USD", data["currency"].asString)
        assertEquals("shop", data["placement"].asString)
        assertEquals(PURCHASE, data["json"].asString)
    }

    @Test
    fun aCancelledBillingFlowBuysNothing() {
        buy(ProductType.NonConsumable)
        assertEquals(listOf(false), results)
        assertFalse(app.purchaseState.isPremium.value)
    }

    companion object {
        const val COINS = """{"productId":"coins","type":"inapp","title":"Coins","name":"Coins","description":"",""" +
            """"oneTimePurchaseOfferDetails":{"priceAmountMicros":990000,"priceCurrencyCode":"USD","formattedPrice":"${'$'}0.99"}}"""
        const val PURCHASE = """{"orderId":"GPA.1","productId":"coins","purchaseToken":"tok1","purchaseState":0}"""
    }
}
