package net.prilalor.app2.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Copies each edit of the text field into the raw input state.
 */
internal class WhoJoinsRawUpdate(private val rawDelegate: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(text: String) {
        rawDelegate.value = text
    }
}
