package pellevan.shared.util

/** The number as MAX takes it in an extra parameter: its plain decimal text ("600.0"). */
fun Float.getAsString(): String = toString()
