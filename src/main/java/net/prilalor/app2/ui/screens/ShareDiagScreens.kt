package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.HRow
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Tile
import net.prilalor.app2.ui.Tx

// --- diagnostics ---
internal fun diagCardContent(
    bg: Color,
    diag: Vm.Diag,
    icon: String,
    fg: Color,
    vm: Vm,
): @Composable ColumnScope.() -> Unit = {
                        Column(
                            Modifier.fillMaxWidth().background(bg).padding(horizontal = 18.dp, vertical = 22.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // The tile background is the foreground colour at 15% alpha, so it
                            // tints with each result's colour.
                            Tile(icon, 64.dp, 32.dp, fg.copy(alpha = 0.15f), fg, 34.dp)
                            // fall back to a generic heading when the diagnosis has no title
                            Tx(diag.title.ifEmpty { vm.tr(T("Result", "النتيجة")) },
                                20.sp, 800, fg, textAlign = TextAlign.Center)
                        }
                        if (diag.lines.isNotEmpty()) {
                            // Emitted only when there are lines, so an empty result shows no empty
                            // padded block below the heading.
                            Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 14.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                                for (line in diag.lines) {
                                    // Top alignment keeps the bullet level with the first line
                                    // when the text wraps.
                                    HRow(verticalAlignment = Alignment.Top, spacing = 8.dp) {
                                        Tx("•", 15.sp, 800, fg)
                                        // Weight gives the text the width left after the bullet,
                                        // so long lines wrap instead of pushing past the card.
                                        Tx(line, 15.sp, 600, modifier = Modifier.weight(1f))
                                    }
                                }
                            }
                        }
}

/**
 * Uses the action of the diag passed in when the lambda was built, even if vm holds a newer result
 * by click time.
 */
internal fun diagCardAction(vm: Vm, diag: Vm.Diag): () -> Unit = { vm.diagGo(diag.action) }

/**
 * Runs the diagnosis in vm.scope so the click handler returns at once; the coroutine's lifetime
 * follows vm.scope, not this composition.
 */
internal fun diagRunAction(vm: Vm): () -> Unit = { vm.scope.launch { vm.runDiag() } }

internal fun shareNetworkRow(vm: Vm): @Composable RowScope.() -> Unit = {
            Sm(vm.tr(T("Network", "اسم الشبكة")))
            Tx(vm.shSsid, 17.sp, 800, modifier = Modifier.weight(1f), textAlign = TextAlign.End, singleLine = true)
}

/**
 * Single line with weight keeps a long password right-aligned in the space after the label.
 */
internal fun sharePasswordRow(vm: Vm, colors: SnColors): @Composable RowScope.() -> Unit = {
            Sm(vm.tr(T("Password", "الباسورد")))
            Tx(vm.shPass, 17.sp, 800, colors.act, modifier = Modifier.weight(1f), textAlign = TextAlign.End, singleLine = true)
}

/**
 * Reads vm.shPass when clicked, not when the lambda is built.
 */
internal fun sharePasswordCopyAction(vm: Vm): () -> Unit = { vm.copy(vm.shPass) }
