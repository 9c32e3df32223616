/*
 * Renders one bold line telling the user to send the given amount, with whole inserted
 * unformatted.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.runtime.Composable
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Tx

internal class SendSummaryText(
    private val vm: Vm,
    private val whole: String,
) {
    @Composable
    operator fun invoke() {
        val text = if (vm.ar) "حوّل $whole جنيه على رقمنا ده" else "Send $whole EGP to this number"
        Tx(text, weight = 700)
    }
}
