/*
 * Turns each nullable activity it receives into a Boolean for the wrapped collector: true unless
 * null.
 */
package pellevan.saykit.core

import android.app.Activity

import kotlinx.coroutines.flow.FlowCollector

class ActivityFilterCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Activity?> {
    override suspend fun emit(value: Activity?) {
        return collector.emit(value != null)
    }
}
