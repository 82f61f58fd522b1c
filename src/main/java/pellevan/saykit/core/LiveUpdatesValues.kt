package pellevan.saykit.core

import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/** The live-updates switch of a ping reply (`config.enabled`, a JSON boolean); on by default. */
@JsonAdapter(EnabledValue.Adapter::class)
internal class EnabledValue(val value: Boolean) {
    class Adapter : TypeAdapter<EnabledValue>() {
        override fun write(out: JsonWriter, value: EnabledValue) { out.value(value.value) }
        override fun read(reader: JsonReader) = EnabledValue(reader.nextBoolean())
    }

    companion object {
        val DEFAULT = EnabledValue(true)
    }
}

/** A live-updates timer, written in JSON as whole seconds; 15 s by default. */
@JsonAdapter(TimeoutValue.Adapter::class)
internal class TimeoutValue(val value: Duration) {
    class Adapter : TypeAdapter<TimeoutValue>() {
        override fun write(out: JsonWriter, value: TimeoutValue) { out.value(value.value.inWholeSeconds) }
        override fun read(reader: JsonReader) = TimeoutValue(reader.nextLong().seconds)
    }

    companion object {
        val DEFAULT = TimeoutValue(15.seconds)
    }
}
