/*
 * Turns the callbacks of one speech-recognition session into a single string on got and a 0..1
 * call level on vm. The latest non-empty partial text is kept in partial, so an error or an empty
 * final result still completes got with the last words heard.
 */
package net.prilalor.app2

import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import kotlinx.coroutines.CompletableDeferred
import kotlin.jvm.internal.Ref

class ListenOnceListener(
    private val vm: Vm,
    private val got: CompletableDeferred<String>,
    private val partial: Ref.ObjectRef<String>
) : RecognitionListener {
    override fun onReadyForSpeech(params: Bundle?) {}

    override fun onBeginningOfSpeech() {}

    /**
     * For example, rmsdB 4 gives (4+2)/12 = 0.5, and anything at or below -2 clamps to 0.
     */
    override fun onRmsChanged(rmsdB: Float) {
        // Map roughly -2..10 dB into 0..1 for the call level.
        vm.setCallLevel(((rmsdB + 2f) / 12f).coerceIn(0f, 1f))
    }

    override fun onBufferReceived(buffer: ByteArray?) {}

    override fun onEndOfSpeech() {
        vm.setCallLevel(0f)
    }

    override fun onError(error: Int) {
        got.complete(partial.element)
    }

    override fun onResults(results: Bundle?) {
        got.complete(
            results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
                ?.trim().orEmpty().ifEmpty { partial.element }
        )
    }

    override fun onPartialResults(partialResults: Bundle?) {
        val t = partialResults?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            ?.firstOrNull()?.trim()
        // Missing or blank partials never overwrite text that was heard earlier.
        if (!t.isNullOrEmpty()) partial.element = t
    }

    override fun onEvent(eventType: Int, params: Bundle?) {}
}
