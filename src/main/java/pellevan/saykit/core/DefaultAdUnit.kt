/*
 * Ad unit named "default" whose optional index also serves as its code.
 */
package pellevan.saykit.core

internal data class DefaultAdUnit(
    val index: Int? = null
) : AdKeyedUnit() {
    override val code: Int?
        get() = index
    override val name: String = "default"

    override fun toString(): String = "Default(index=$index)"
}
