package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Spinner
import net.prilalor.app2.ui.Tx

/**
 * One row per MAC: its name and raw MAC in a column that fills the spare width, then a spinner or
 * a Remove action.
 */
internal class ListCardMacRow(
    private val vm: Vm,
    private val m: String,
    private val colors: SnColors,
    private val remove: (String) -> Unit,
    private val nameOf: (String) -> String,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(row: RowScope, composer: Composer, changed: Int) {
        // Compose change flags: the body is skipped when the row scope is unchanged
        val dirty =
            if ((changed and 0xe) == 0) {
                changed or
                        (if (composer.changed(row)) 0x4
                        else 0x2)
            } else changed
        // The body is skipped only when the row scope is unchanged and the composer allows
        // skipping.
        if ((dirty and 0x5b) != 0x12 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    140025688,
                    dirty, -1,
                    "net.prilalor.app2.ui.screens.ListCard.<anonymous>.<anonymous>.<anonymous> (ControlScreen.kt:321)"
                )
            }
            Column(with(row) { Modifier.weight(1f) }, composer, 0) {
                // The case of the MACs is ignored, so "ab" matches "AB" and still gets the phone
                // tag.
                Tx(
                    nameOf(m)
                            + (if (m.equals(vm.myMac, true))
                        "  · " + vm.tr(T("your phone", "موبايلك")) else
                        ""), 14.sp,
                    700, Color.Unspecified, null, null, false, 1, composer, 0xc001b0, 0x178,
                )
                Tx(
                m, 12.sp, 600, colors.mut, null, null, true, 0, composer, 0x1801b0, 0x1b0,
                )
            }
            // A suffix match: any busy value that ends with this MAC shows the spinner in place of
            // Remove.
            if (vm.ctBusy.endsWith(m)) {
                composer.startReplaceableGroup(1407598483)
                Spinner(16.dp,
                    colors.act, colors.bar, 2.dp, composer, 0xc06, 0)
                composer.endReplaceableGroup()
            } else {
                composer.startReplaceableGroup(1407600307)
                val label = vm.tr(T("Remove", "حذف"))
                val mut = colors.mut
                val soft = colors.soft
                composer.startReplaceableGroup(1407601950)
                // The action is rebuilt when either the callback or the MAC changes, so a reused
                // row never removes the old MAC.
                val removeChanged = composer.changed(remove) or composer.changed(m)
                var removeAction = composer.rememberedValue()
                if (removeChanged || removeAction == Composer.Empty) {
                    removeAction = ListCardRemove(remove, m)
                    composer.updateRememberedValue(removeAction)
                }
                val rememberedRemove = removeAction as Function0<Unit>
                composer.endReplaceableGroup()
                Act(
                    label,
                    mut,
                    soft,
                    false,
                    rememberedRemove,
                    composer,
                    0xc00,
                )
                composer.endReplaceableGroup()
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
