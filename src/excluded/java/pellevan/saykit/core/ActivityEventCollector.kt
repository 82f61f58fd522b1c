/*
 * Maps each activity event to an activity: a host event yields its activity, and any other event
 * yields null.
 */
package pellevan.saykit.core

import android.app.Activity
import kotlinx.coroutines.flow.FlowCollector

internal class ActivityEventCollector(
    private val collector: FlowCollector<Activity?>
) : FlowCollector<ActivityEvent> {
    override suspend fun emit(value: ActivityEvent) {
        val activity = (value as? ActivityHost)?.activity
        collector.emit(activity)
    }
}
