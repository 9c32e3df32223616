/*
 * Disposal handle that calls vm.endCall when its owning effect is disposed.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import net.prilalor.app2.Vm

private class VoiceCallEnd(private val vm: Vm) : DisposableEffectResult {
    override fun dispose() {
        vm.endCall()
    }
}
