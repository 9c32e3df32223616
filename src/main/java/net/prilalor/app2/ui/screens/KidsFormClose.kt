/*
 * Closes the kids form by setting its shared open flag to false.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.runtime.MutableState

internal class KidsFormClose(private val openDelegate: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        openDelegate.value = false
    }
}
