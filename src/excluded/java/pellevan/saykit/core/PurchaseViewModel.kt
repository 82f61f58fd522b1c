/*
 * Exposes purchase state from PurchaseStateProducer, which receives this view model, as a
 * StateFlow that starts at null and is collected eagerly in viewModelScope on the default
 * dispatcher.
 */
package pellevan.saykit.core

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn

class PurchaseViewModel(
    val repository: PurchaseRepository,
    val analytics: PurchaseAnalytics,
    val router: SupportPageUrlCreator,
    val tracker: EventLogger,
    coroutineDispatchers: CoroutineDispatcherProvider,
    val factory: PlatformMarker,
    val savedStateHandle: SavedStateHandle
) : ViewModel() {

    var startProcessing = false

    /**
     * The non-null assertion makes construction throw if the saved state has no ARG_REQUEST_ID.
     */
    val requestId = savedStateHandle.get<String>("ARG_REQUEST_ID")!!

    val state = flow(PurchaseStateProducer(this))
        .flowOn(coroutineDispatchers.defaultDispatcher)
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

}
