package pellevan.saykit.core

/** The slice of the container that the live-updates classes share. */
internal interface LiveUpdatesDependencies
