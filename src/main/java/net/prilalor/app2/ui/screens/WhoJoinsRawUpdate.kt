/*
 * Text-change handler that writes each new string into the shared raw state.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.runtime.MutableState

internal class WhoJoinsRawUpdate(private val raw: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(text: String) {
        raw.value = text
    }
}
