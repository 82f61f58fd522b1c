package pellevan.saykit.core

/** Opens URLs outside the app; [ExternalBrowser] is it. */
interface UrlOpener
