/*
 * Shows one bold line, in the language vm.tr selects, telling the user to copy the amount exactly
 * as shown.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.runtime.Composable
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Tx

internal class PayScreenCopyAmount(private val vm: Vm) {
    @Composable
    operator fun invoke() {
        Tx(
            text = vm.tr(
                T(
                    "Copy this amount — exactly as it is",
                    "انسخ المبلغ ده — زي ما هو بالظبط",
                )
            ),
            weight = 700,
        )
    }
}
