/*
 * Forwards speech-engine progress callbacks into coroutines launched on vm.scope.
 */
package net.prilalor.app2

import android.speech.tts.UtteranceProgressListener
import kotlinx.coroutines.launch

class TtsProgressListener(private val vm: Vm) : UtteranceProgressListener() {
    override fun onStart(id: String?) {}
    override fun onDone(id: String?) { vm.scope.launch { vm.onTtsDone(id) } }
    /**
     * Clears playId only when the failed utterance is the one recorded as playing.
     */
    @Deprecated("old") override fun onError(id: String?) { vm.scope.launch { if (vm.playId == id) vm.playId = "" } }
}
