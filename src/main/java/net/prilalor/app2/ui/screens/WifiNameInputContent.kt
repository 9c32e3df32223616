/*
 * Builds the editable state of the Wi-Fi name card from top to bottom: heading, name field,
 * warning note, error area and save button. Typing goes through WifiNameFieldChange, which writes
 * vm.nmSsid and clears vm.nmErr. The field and the error box read those same two vm fields back.
 * The button runs WifiNameSaveAction, which calls vm.saveName().
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.ErrBox
import net.prilalor.app2.ui.Field
import net.prilalor.app2.ui.NoteBox
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Ic

/**
 * Card content of [WifiNameScreen] with the name field and the save button.
 */
internal class WifiNameInputContent(
    private val vm: Vm,
    private val colors: SnColors,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Tx(
            vm.tr(
                T(
                    "Wi-Fi name",
                    "اسم الواي فاي"
                )
            ), 16.sp, 800
        )
        // The field shows vm.nmSsid and sends each edit to WifiNameFieldChange, so any change to
        // the text also wipes an earlier save error.
        Field(vm.nmSsid, WifiNameFieldChange(vm), null, vm.tr(T("The name", "الاسم")), maxLen = 32)
        // The note uses the wnbg and wn warning pair, the same colors the result card gives its
        // unconfirmed clock tile.
        NoteBox(
            "", vm.tr(
                T(
                    "All devices drop off the Wi-Fi and need to join the new name — the internet itself won't stop.",
                    "كل الأجهزة هتفصل من الواي فاي وتحتاج تتوصل بالاسم الجديد — النت نفسه مش هيفصل."
                )
            ), colors.wnbg, colors.wn
        )
        // vm.nmErr is set back to an empty string by the field handler on every edit.
        ErrBox(vm.nmErr)
        Btn(
            vm.tr(
                T(
                    "Save the name",
                    "احفظ الاسم"
                )
            ), WifiNameSaveAction(vm), icon = Ic.check
        )

    }
}
