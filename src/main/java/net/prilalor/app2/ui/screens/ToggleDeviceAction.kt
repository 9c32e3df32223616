package net.prilalor.app2.ui.screens

import androidx.compose.runtime.MutableState
import net.prilalor.app2.TomatoLocal

/** Toggle one device in (or out of) the new rule's device set. */
internal class ToggleDeviceAction(
    private val on: Boolean,
    private val d: TomatoLocal.Dev,
    private val macs: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // on is whether d is selected now. Minus and plus build a new set, so the state change is
        // seen.
        macs.value = if (on) macs.value - d.mac else macs.value + d.mac
    }
}
