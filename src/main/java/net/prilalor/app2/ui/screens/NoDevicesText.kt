/*
 * Shows one line saying no devices are on the Wi-Fi now; the English and Arabic wording both go to
 * vm.tr, and fillMaxWidth makes the centered text span the row.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Sm

@Composable
fun NoDevicesText(vm: Vm) {
    Sm(
        text = vm.tr(
            T("No devices on your Wi-Fi now", "مفيش أجهزة على الواي فاي دلوقتي")
        ),
        align = TextAlign.Center, modifier = Modifier.fillMaxWidth(),
    )
}
