/*
 * Flips the shared show state, so anything composed from it recomposes on each toggle.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.runtime.MutableState

class ToggleShowAction(private val show: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        show.value = !show.value
    }
}
