/*
 * Renders the first of two setup steps inside a column, reading and writing all its input state
 * straight on vm. When the probe's mac4 is non-empty, it shows that value in a large box with a
 * toggle chip bound to vm.suSticker. Two fields then write vm.suSsid and vm.suPass on each edit.
 * After a note and the vm.suErr box comes a button that calls vm.setup(). The content is a
 * ColumnScope extension operator, so it can only be invoked with a column receiver.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.TomatoLocal
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.Chip
import net.prilalor.app2.ui.ErrBox
import net.prilalor.app2.ui.Field
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.T
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Ic

internal class SetupColumnContent(private val vm: Vm, private val c: SnColors, private val p: TomatoLocal.Probe) {
    @Composable operator fun ColumnScope.invoke() {
        Tx(vm.tr(T("Step 1 of 2", "الخطوة 1 من 2")), 14.sp, 800, c.act)
        Tx(vm.tr(T("✓ All cables are out", "✓ كل الكابلات مشالة")), 16.sp, 800, c.ok)

        // MAC device proof
        if (p.mac4.isNotEmpty()) {
            // When mac4 is empty this whole block is skipped, so the chip is hidden and suSticker
            // keeps whatever value it already had.
            Sm(vm.tr(T(
                "The last 4 of this router's MAC — compare with the sticker on its back:",
                "آخر 4 من ماك الراوتر ده — قارنهم بالاستيكر اللي ورا الراوتر:"
            )))
            Box(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                    .background(c.soft).padding(12.dp),
                contentAlignment = Alignment.Center,
            ) {
                Tx(p.mac4, 28.sp, 800, c.act, mono = true)
            }
            // Tapping toggles suSticker, so a mistaken match can be taken back.
            Chip(
                vm.tr(T("✓ They match my router's sticker", "✓ زي اللي على استيكر الراوتر بتاعي")),
                vm.suSticker, { vm.suSticker = !vm.suSticker },
            )
        }

        // The caps of 32 and 63 match the usual Wi-Fi limits for a network name and a WPA
        // passphrase.
        Field(vm.suSsid, { vm.suSsid = it }, label = vm.tr(T("Wi-Fi name", "اسم الواي فاي")), maxLen = 32)
        Field(vm.suPass, { vm.suPass = it }, label = vm.tr(T("Wi-Fi password (8 or more)", "باسورد الواي فاي (8 أو أكتر)")), maxLen = 63)
        Sm(vm.tr(T(
            "Your service login is put on the router by itself — you don't type it.",
            "بيانات الخدمة بتاعتك هتتحط على الراوتر لوحدها — مش هتكتبها."
        )))
        ErrBox(vm.suErr)
        // The call passes no values, because the fields above have already stored suSsid and
        // suPass in vm.
        Btn(
            vm.tr(T("Set up the Wi-Fi", "برمج الواي فاي")), { vm.setup() },
            icon = Ic.lock,
        )
    }
}
