package pellevan.saykit.util

/** A request that failed on the network or with an error status. */
class NetworkError(message: String) : Exception(message)
