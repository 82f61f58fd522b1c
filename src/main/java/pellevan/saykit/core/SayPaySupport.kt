package pellevan.saykit.core

/** A SayPay purchase's confirmation status, stored as its code. */
enum class ConfirmationStatus(@JvmField val code: Int) {
    NotConfirmed(0), Confirmed(1), ConfirmationFailed(2);

    companion object {
        fun fromCode(code: Int): ConfirmationStatus = entries.first { it.code == code }
    }
}
