package net.prilalor.app2.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import net.prilalor.app2.Vm

// Shows the sheet body that matches the view model's current sheet key.
private class SheetContent(private val vm: Vm) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(sheetBox: ColumnScope) {
        // Keys match as exact, case-sensitive strings; any key not listed here renders no sheet
        // body.
        when (vm.sheet) {
            "cal" -> CalSheet(vm)
            "info" -> InfoSheet(vm)
            "confirm" -> ConfirmSheet(vm)
            "input" -> InputSheet(vm)
            else -> {}
        }
    }
}
