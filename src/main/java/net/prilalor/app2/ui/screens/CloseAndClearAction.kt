package net.prilalor.app2.ui.screens

import androidx.compose.runtime.MutableState

/** Close the form and clear the selected devices. */
internal class CloseAndClearAction(
    private val open: MutableState<Boolean>,
    private val macs: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        open.value = false
        // The next time the form opens, it starts with no devices chosen.
        macs.value = emptySet()
    }
}
