package net.prilalor.app2.ui.screens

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
import net.prilalor.app2.ui.Chip
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Spinner
import net.prilalor.app2.ui.Tx

/**
 * Header row of a list card: the title with its MAC count, then a spinner while busy, or an on/off
 * chip.
 */
internal class ListCardChipRow(
    private val title: String,
    private val macs: List<String>,
    private val col: Color,
    private val stateOn: Boolean?,
    private val busy: Boolean,
    private val colors: SnColors,
    private val onToggle: (() -> Unit)?,
    private val vm: Vm,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(row: RowScope, composer: Composer, changed: Int) {
        // Compose change flags: the body is skipped when the row scope is unchanged
        val dirty =
            if ((changed and 0xe) == 0) {
                // When the caller gave no row flag, the row is checked here: 0x4 means changed,
                // 0x2 means unchanged.
                changed or
                        (if (composer.changed(row)) 0x4
                        else 0x2)
            } else changed
        // The body is skipped only when nothing changed and the composer allows skipping.
        if ((dirty and 0x5b) != 0x12 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    598830420,
                    dirty, -1, "net.prilalor.app2.ui.screens.ListCard.<anonymous>.<anonymous> (ControlScreen.kt:311)"
                )
            }
            // With three MACs a title of "Kids" reads "Kids (3)".
            Tx(
                "$title " +
                        "(${macs.size})", 15.sp,
                800, col,
                with(row) { Modifier.weight(1f) }, null, false, 0, composer, 0x1b0, 0x1e0,
            )
            // A null state shows no control at all, only the title.
            if (stateOn != null) {
                // Busy wins over the chip, so no toggle can be pressed while a change is running.
                if (busy) {
                    composer.startReplaceableGroup(-670154026)
                    Spinner(18.dp,
                        colors.act, colors.bar, 2.5f.dp, composer, 0xc06, 0)
                    composer.endReplaceableGroup()
                } else {
                    if (onToggle != null) {
                        composer.startReplaceableGroup(-670151387)
                        val str = vm.tr(
                            if (stateOn) T("✓ On", "✓ مفعّلة") else T(
                                "Off — turn on", "موقوفة — فعّلها"
                            )
                        )
                        val bool = stateOn
                        composer.startReplaceableGroup(-670148288)
                        val toggleChanged = composer.changed(
                            onToggle
                        )
                        val toggle = onToggle
                        var chipRow = composer.rememberedValue()
                        // The wrapper is rebuilt only when onToggle changes, so Chip gets the same
                        // object between recompositions.
                        if (toggleChanged || chipRow == Composer.Empty) {
                            chipRow = ListCardToggle(
                                toggle,
                            )
                            composer.updateRememberedValue(chipRow)
                        }
                        val rememberedToggle = chipRow as Function0<Unit>
                        composer.endReplaceableGroup()
                        Chip(str, bool, rememberedToggle, 0f, composer, 0, 0x8)
                    } else {
                        // Opens an empty group so the shared end call below stays balanced when
                        // there is no toggle.
                        composer.startReplaceableGroup(700254000)
                    }
                    composer.endReplaceableGroup()
                }
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
