/*
 * Draws the outcome of a name change in one of two versions chosen by vm.nmProbably. When the flag
 * is true the card reads as sent but not confirmed, and when it is false it reads as confirmed.
 * The tile, the heading, the label and the closing note each test the same flag, so they always
 * match one another. The name line sits between them and is the same in both versions.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Tile
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Ic

/**
 * Card content of [WifiNameScreen] shown after the name change was sent.
 */
internal class WifiNameResultContent(
    private val vm: Vm,
    private val colors: SnColors,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
                // The gap here is 8.dp, tighter than the 14.dp used by the in-progress card.
                Column(
                    Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Clock icon while the router hasn't confirmed, check mark once it has.
                    if (vm.nmProbably) {
                        // The unconfirmed case uses the wnbg and wn warning pair.
                        Tile(
                            Ic.clock,
                            56.dp, 18.dp, colors.wnbg, colors.wn, 30.dp
                        )
                    } else {
                        // The confirmed case uses the okbg and ok pair. Size, corner and icon
                        // arguments match the other branch, so the layout does not shift when the
                        // flag changes.
                        Tile(
                            Ic.check,
                            56.dp, 18.dp, colors.okbg, colors.ok, 30.dp
                        )
                    }
                    Tx(
                        vm.tr(
                            if (vm.nmProbably) T(
                                "Sent to the router ⏳",
                                "اتبعت للراوتر ⏳"
                            ) else T(
                                "Name changed ✅",
                                "الاسم اتغيّر ✅"
                            )
                        ), 22.sp, 800, align = TextAlign.Center
                    )
                    // The label is drawn in colors.mut so it sits below the heading, and its
                    // wording changes with the flag.
                    Tx(
                        vm.tr(
                            if (vm.nmProbably) T(
                                "The new name:",
                                "الاسم الجديد:"
                            ) else T(
                                "Your Wi-Fi is now:",
                                "شبكتك دلوقتي اسمها:"
                            )
                        ), 15.sp, 600, colors.mut, align = TextAlign.Center
                    )
                    // The name comes from vm.nmSsid with its outer whitespace trimmed, so a typed
                    // "  Home " shows as "Home". It is set in the act color with mono = true.
                    Tx(vm.nmSsid.trim(), 18.sp, 800, colors.act, mono = true)
                    // fillMaxWidth lets the centered alignment center each wrapped line of this
                    // long note. In the unconfirmed case the note tells the user that the old name
                    // still works and asks them to try again.
                    Sm(
                        vm.tr(
                            if (vm.nmProbably) T(
                                "The Wi-Fi restarted before the router could confirm. Look for the new name in your Wi-Fi list — if it isn't there, the old name still works: try again.",
                                "الواي فاي أعاد التشغيل قبل ما الراوتر يأكّد. دوّر على الاسم الجديد في قايمة الواي فاي — لو مش موجود، الاسم القديم لسه شغال: جرّب تاني."
                            ) else T(
                                "Connect your devices to the new name.",
                                "وصّل أجهزتك بالاسم الجديد."
                            )
                        ), modifier = Modifier.fillMaxWidth(), align = TextAlign.Center
                    )
                }

    }
}
