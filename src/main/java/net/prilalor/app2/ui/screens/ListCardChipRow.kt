/*
 * Draws a list card's header row: the title with its count, then an optional spinner or toggle
 * chip. A chip appears only when stateOn is non-null, busy is false and onToggle is given, and its
 * translated label follows stateOn.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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

internal class ListCardChipRow(
    private val title: String,
    private val macs: List<String>,
    private val col: Color,
    private val stateOn: Boolean?,
    private val busy: Boolean,
    private val colors: SnColors,
    private val onToggle: (() -> Unit)?,
    private val vm: Vm,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(row: RowScope) {
            // Weight 1f lets the title take the spare width and pushes the trailing spinner or
            // chip to the end, e.g. title "Kids" with three macs reads "Kids (3)".
            Tx(
                "$title " +
                        "(${macs.size})", 15.sp,
                800, col,
                with(row) { Modifier.weight(1f) },
            )
            // A null stateOn means the list has no on/off state, so nothing follows the title.
            if (stateOn != null) {
                if (busy) {
                    Spinner(18.dp,
                        colors.act, colors.bar, 2.5f.dp)
                } else {
                    if (onToggle != null) {
                        val label = vm.tr(
                            if (stateOn) T("✓ On", "✓ مفعّلة") else T(
                                "Off — turn on", "موقوفة — فعّلها"
                            )
                        )
                        // Keying remember on onToggle keeps one wrapper across recompositions
                        // until the callback itself changes.
                        val rememberedToggle = remember(onToggle) { ListCardToggle(onToggle) }
                        Chip(label, stateOn, rememberedToggle)
                    }
                }
            }
    }
}
