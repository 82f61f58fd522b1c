package pellevan.saykit

/** Tells the game that a rewarded ad closed, and whether its reward was earned. */
fun interface SayKitRewardedClosedCallback {
    fun invoke(rewarded: Boolean)
}
