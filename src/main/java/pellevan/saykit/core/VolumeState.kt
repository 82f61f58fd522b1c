package pellevan.saykit.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** The media volume as (has volume, level), updated on each volume change. */
class VolumeState(private val context: Context) {
    private val audioManager get() = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    val stateFlow = MutableStateFlow(read())

    init {
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                stateFlow.value = read()
            }
        }, IntentFilter(VOLUME_CHANGED_ACTION))
    }

    private fun read(): Pair<Boolean, Int> = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).let { (it > 0) to it }

    companion object {
        /** The system's broadcast on a volume change. */
        const val VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION"
    }
}

/** Tracks the volume (`sk_volume`) each time the media volume is muted or unmuted. */
class VolumeMonitor(@JvmField val services: AppContext) {
    fun volumeState(): VolumeState = services.volumeState

    fun start() {
        services.coroutineScope.launch { VolumeCollectLambda(this@VolumeMonitor)() }
    }
}
