package net.prilalor.app2.ui

import android.content.Context
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import net.prilalor.app2.Vm

/**
 * The tap-loop body of AssistantFab: a tap gives haptic feedback and opens the chat screen.
 */
class TapLoop(
    private val ctx: Context,
    private val vm: Vm
) {
    suspend operator fun invoke(pointerScope: PointerInputScope) {
        // onTap fires only when the press is released as a tap, not on press-down.
        pointerScope.detectTapGestures(
            onTap = {
                Haptic.tick(ctx)
                vm.go("chat")
            }
        )
    }
}
