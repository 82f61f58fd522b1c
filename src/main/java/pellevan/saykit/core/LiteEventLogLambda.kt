/*
 * Logs each ad event as "[tag][event] " followed by the event text, through the controller's
 * logger cast to Logger.
 */
package pellevan.saykit.core

internal class LiteEventLogLambda(private val controller: InterstitialLiteAdLoader) : suspend (AdEvent) -> Unit {
    override suspend fun invoke(event: AdEvent) {
        val logger = controller.parent.getLogger()
        val message = "[" + controller.tag + "][event] " + event
        (logger as Logger).log(message)
    }
}
