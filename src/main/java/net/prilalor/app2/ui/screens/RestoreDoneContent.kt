/*
 * Builds the result screen for a settings restore. It reads three Vm values: rsProbably, rsSsid
 * and rsPass. rsProbably picks between a pending look (clock icon, warning colors, retry hint) and
 * a confirmed look (check icon, ok colors). rsSsid decides whether the credentials card appears,
 * and rsPass decides whether its password rows appear. The screen shows a status column, the
 * optional card, a last-step note and a support line, in that order. Every user-facing string goes
 * through vm.tr as a two-language T pair.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.NoteBox
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.Tile
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Ic

/**
 * Composable function object that takes a Vm and an SnColors palette, so a caller can pass it
 * wherever a ColumnScope content lambda is expected.
 */
class RestoreDoneContent(
    private val vm: Vm,
    private val colors: SnColors
) : @Composable (ColumnScope) -> Unit {

    /**
     * Reads the vm fields directly while composing. columnScope is never used, so the children are
     * emitted into whatever layout calls this.
     */
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // The big result column (centered, 8dp spacing)
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Choose tile color/icon based on rsProbably state
            if (vm.rsProbably) {
                // Both tiles use the same size, icon size and radius, so only the icon path and
                // the colors differ between the two states.
                Tile(
                    path = Ic.clock,
                    size = 56.dp,
                    bg = colors.wnbg,
                    fg = colors.wn,
                    iconSize = 30.dp,
                    radius = 18.dp
                )
            } else {
                Tile(
                    path = Ic.check,
                    size = 56.dp,
                    bg = colors.okbg,
                    fg = colors.ok,
                    iconSize = 30.dp,
                    radius = 18.dp
                )
            }

            // The title checks rsProbably again on its own. Any change to the tile condition has
            // to be repeated here, or the icon and heading will disagree.
            Tx(
                text = vm.tr(
                    if (vm.rsProbably) {
                        T("Sent to the router ⏳", "اتبعت للراوتر ⏳")
                    } else {
                        T("Your settings are back ✅", "رجّعنا إعداداتك ✅")
                    }
                ),
                fontSize = 22.sp,
                weight = 800,
                align = TextAlign.Center
            )

            if (vm.rsProbably) {
                // This hint appears only in the pending state. It tells the user to press the
                // button again if the Wi-Fi name below doesn't appear.
                Sm(
                    text = vm.tr(
                        T(
                            "The router restarted its Wi-Fi before confirming. If your Wi-Fi name below doesn't show in a minute, press the button again.",
                            "الراوتر أعاد تشغيل الواي فاي قبل ما يأكّد. لو اسم شبكتك اللي تحت ما ظهرش خلال دقيقة، دوس الزرار تاني."
                        )
                    ),
                    align = TextAlign.Center
                )
            }
        }

        // Wi-Fi credentials card (only shown when rsSsid is non-empty)
        if (vm.rsSsid.length > 0) {
            // The card is clipped to a 14dp rounded shape before the background is drawn, so the
            // soft fill follows the corners; the padding is applied after the background and sits
            // inside it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(colors.soft)
                    .padding(14.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Sm(
                        text = vm.tr(
                            T("Your Wi-Fi name", "اسم الواي فاي بتاعك")
                        )
                    )
                    // The SSID is shown unchanged, without vm.tr, in the act color and mono style;
                    // the password below uses the same style.
                    Tx(
                        text = vm.rsSsid,
                        fontSize = 18.sp,
                        weight = 800,
                        color = colors.act,
                        mono = true
                    )
                    // This check is nested inside the SSID check. A non-empty rsPass stays hidden
                    // when rsSsid is empty, and an open network shows only its name.
                    if (vm.rsPass.length > 0) {
                        Sm(
                            text = vm.tr(
                                T("Wi-Fi password", "باسورد الواي فاي")
                            )
                        )
                        // Same text styling as the SSID line above, so the name and password look
                        // alike.
                        Tx(
                            text = vm.rsPass,
                            fontSize = 18.sp,
                            weight = 800,
                            color = colors.act,
                            mono = true
                        )
                    }
                }
            }
        }

        // "Last step" note box
        NoteBox(
            title = vm.tr(T("Last step", "آخر خطوة")),
            text = vm.tr(
                T(
                    "Plug the internet cable (from the roof) into the WAN port, then connect to your Wi-Fi above. The internet comes back within a minute.",
                    "ركّب كابل النت (اللي جاي من فوق) في بورت الـ WAN، وبعدين اتوصل بالواي فاي بتاعك اللي فوق. النت هيرجع خلال دقيقة."
                )
            ),
            bg = colors.wnbg,
            fg = colors.wn,
            icon = Ic.router
        )

        // Final fallback note: "If it doesn't work within 2 minutes, call support."
        Sm(
            text = vm.tr(
                T(
                    "If it doesn't work within 2 minutes, call support.",
                    "لو ما اشتغلش خلال دقيقتين كلّم الدعم."
                )
            ),
            modifier = Modifier.fillMaxWidth(),
            align = TextAlign.Center
        )
    }
}
