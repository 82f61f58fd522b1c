package pellevan.saykit

fun interface SayKitInitStateChangedCallback {
    fun onInitStateChanged(state: SayKitInitState)
}

fun interface SayKitRemoteConfigUpdatedCallback {
    fun onRemoteConfigUpdated()
}

fun interface SayKitDeepLinkReceivedCallback {
    fun onDeepLinkPayloadReceived(json: String)
}

fun interface SayKitInterstitialClosedCallback {
    fun invoke()
}

fun interface SayKitNotificationTokenReceivedCallback {
    fun invoke(token: String)
}

fun interface SayKitRequestLiveServerCallback {
    fun invoke(message: String)
}

interface SayKitSayCatalogShownCallback {
    fun saykitsaycatalogonshown(placement: String)
    fun saykitsaycatalogonhidden()
    fun invoke(catalogId: String)
}

fun interface SayKitPurchaseCallback {
    fun invoke(productId: String, purchased: Boolean)
}
