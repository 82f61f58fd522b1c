package pellevan.saykit.core

/**
 * A null, zero or negative code gives the bare name. Name "x" with code 3 gives "x_3".
 */
abstract class AdKeyedUnit {

    abstract val name: String

    abstract val code: Int?

    // The name, with the code appended when the code is positive
    val fullName: String
        get() = if (code != null && code!! > 0) {
            "${name}_${code}"
        } else {
            name
        }
}
