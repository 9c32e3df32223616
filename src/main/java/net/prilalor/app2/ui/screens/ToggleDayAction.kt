package net.prilalor.app2.ui.screens

import androidx.compose.runtime.MutableIntState

/** Toggle a weekday bit in the new rule's day mask. */
internal class ToggleDayAction(
    private val d: Int,
    private val days: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // XOR flips only bit d, e.g. d = 2 on 0b0001 gives 0b0101.
        days.intValue = days.intValue xor (1 shl d)
    }
}
