/*
 * Disposal handle that sets keepScreenOn to false on the held View when its owning effect is
 * disposed.
 */
package net.prilalor.app2.ui.screens

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

private class VoiceCallKeepScreenOn(private val keepView: View) : DisposableEffectResult {
    override fun dispose() {
        keepView.keepScreenOn = false
    }
}
