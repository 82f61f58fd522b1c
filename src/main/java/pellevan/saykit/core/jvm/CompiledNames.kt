@file:Suppress("FunctionName")

package pellevan.saykit.core.jvm

import kotlin.time.DurationUnit
import pellevan.saykit.core.AdEvent
import kotlin.time.toDuration

/**
 * The compiled names of Kotlin's inline-class members, which the Java files call and javac cannot
 * see: a Java file imports these in place of kotlin.time.Duration and DurationKt.
 */
class Duration private constructor(private val value: kotlin.time.Duration) {
    /** The boxed value's raw form, as `Duration.unbox_impl` gives it. */
    @JvmName("unbox_impl")
    fun unbox(): kotlin.time.Duration = value

    companion object {
        @JvmStatic @JvmName("box_impl")
        fun box(value: kotlin.time.Duration): Duration = Duration(value)

        @JvmStatic @JvmName("getInWholeSeconds_impl")
        fun inWholeSeconds(value: kotlin.time.Duration): Long = value.inWholeSeconds

        @JvmStatic @JvmName("getInWholeMilliseconds_impl")
        fun inWholeMilliseconds(value: kotlin.time.Duration): Long = value.inWholeMilliseconds

        @JvmStatic @JvmName("plus_LRDsOJo")
        fun plus(value: kotlin.time.Duration, other: kotlin.time.Duration): kotlin.time.Duration = value + other

        @JvmStatic @JvmName("minus_LRDsOJo")
        fun minus(value: kotlin.time.Duration, other: kotlin.time.Duration): kotlin.time.Duration = value - other

        @JvmStatic @JvmName("compareTo_LRDsOJo")
        fun compare(value: kotlin.time.Duration, other: kotlin.time.Duration): Int = value.compareTo(other)

        @JvmStatic @JvmName("toString_impl")
        fun asText(value: kotlin.time.Duration): String = value.toString()

        @JvmStatic @JvmName("equals_impl0")
        fun same(value: kotlin.time.Duration, other: kotlin.time.Duration): Boolean = value == other

        /** `Duration.Companion.getZERO_UwyO8pc()`, as Java reads the companion's ZERO. */
        @JvmName("getZERO_UwyO8pc")
        fun zero(): kotlin.time.Duration = kotlin.time.Duration.ZERO
    }
}

object DurationKt {
    @JvmStatic @JvmName("toDuration")
    fun toDuration(value: Int, unit: DurationUnit): kotlin.time.Duration = value.toDuration(unit)

    @JvmStatic @JvmName("toDuration")
    fun toDuration(value: Long, unit: DurationUnit): kotlin.time.Duration = value.toDuration(unit)
}

/** kotlin.Result's compiled members as Java calls them (`Result.constructor_impl`, `Result.Companion`). */
class Result private constructor() {
    companion object {
        @JvmStatic @JvmName("constructor_impl")
        fun constructorImpl(value: Any?): Any? = value
    }
}

/** A Duration as the raw long a Java file holds (RawDuration), and back. */
val kotlin.time.Duration.raw: Long get() = RawDuration.of(Duration.box(this))

fun durationOfRaw(raw: Long): kotlin.time.Duration = RawDuration.box(raw).unbox()

/** A channelFlow's producer scope with trySend under the compiled name Java calls (`trySend_JP2dKIU`). */
class ProducerScope(scope: kotlinx.coroutines.channels.ProducerScope<AdEvent>) :
    kotlinx.coroutines.channels.ProducerScope<AdEvent> by scope {
    @JvmName("trySend_JP2dKIU")
    fun trySendResult(element: AdEvent): Any = trySend(element)
}

/** kotlinx's ChannelResult as Java boxes a trySend result (`ChannelResult.box_impl`). */
object ChannelResult {
    @JvmStatic @JvmName("box_impl")
    fun box(result: Any?): Any? = result
}
