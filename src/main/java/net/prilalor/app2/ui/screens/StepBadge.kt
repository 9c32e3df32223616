/*
 * Draws one step of a numbered step list: a round badge with the step number, followed by the
 * step's translated label. The badge colors are picked from SnColors by two flags, with the error
 * flag checked first. The label changes only with whether the step is current.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Tx

internal class StepBadge(val bad: Boolean, val c: SnColors, val curStep: Boolean, val vm: Vm, val x: T, val i: Int) {
    @Composable
    operator fun RowScope.invoke() {
                // A 14dp corner radius on a 28dp box makes the badge a full circle.
                Box(
                    Modifier
                        .size(28.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(
                            when {
                                // bad is checked before curStep, so a step that is both bad and
                                // current still gets the error background.
                                bad -> c.erbg; curStep -> c.ac; else -> c.chip
                            }
                        ), contentAlignment = Alignment.Center
                ) {
                    // The index is zero-based: i = 0 displays "1".
                    Tx(
                        "${i + 1}",
                        fontSize = 13.sp,
                        weight = 700,
                        color = when {
                            bad -> c.er; curStep -> Color.White; else -> c.mut
                        }
                    )
                }
                // The label ignores bad and switches only between bold ink for the current step
                // and medium muted otherwise.
                Tx(
                    vm.tr(x),
                    weight = if (curStep) 700 else 500,
                    color = if (curStep) c.ink else c.mut
                )
    }
}
