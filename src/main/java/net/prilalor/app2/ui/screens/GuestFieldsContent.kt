/*
 * Renders the guest network form: a status heading, name and password inputs, a notice, an error
 * box and action buttons. The heading text, its color and the main button label all switch on
 * vm.gsOn. Each edit goes through a handler object that stores the text in vm and clears gsErr.
 * Saving goes through SaveGuestClick, and turning off goes through TurnOffGuestClick.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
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

@Composable
internal fun ColumnScope.GuestFields(colors: SnColors, vm: Vm) {
    Box(Modifier.fillMaxWidth().padding(bottom = 2.dp)) {
        // The heading's text and color both follow vm.gsOn, so they always agree: colors.ok when
        // on and colors.mut when off.
        Tx(
            vm.tr(
                if (vm.gsOn) {
                    T("Guest network is ON", "شبكة الضيوف شغّالة")
                } else {
                    T("Guest network is OFF", "شبكة الضيوف مقفولة")
                },
            ),
            16.sp,
            800,
            if (vm.gsOn) {
                colors.ok
            } else {
                colors.mut
            },
        )
    }
    // Wi-Fi network names are limited to 32 characters
    Field(vm.gsSsid, OnGuestSsidChange(vm), placeholder = vm.tr(T("Guest network name", "اسم شبكة الضيوف")), maxLen = 32)
    // The 8-character minimum and "empty = open" are only placeholder text here, because
    // OnGuestPassChange just stores the text and clears gsErr.
    Field(
        vm.gsPass,
        OnGuestPassChange(vm),
        placeholder =
            vm.tr(
                T("Guest password (8+ , empty = open)", "باسورد الضيوف (8 أو أكتر، فاضي = مفتوحة)"),
            ),
    )
    // Uses the warning colors wnbg and wn to point out that guests may still reach home devices.
    NoteBox("", vm.tr(T("Visitors use this name and password — not your main Wi-Fi password. Their devices can't see each other. (They may still see your home devices on the same network.)", "الزوار بيستخدموا الاسم والباسورد دول — مش باسورد شبكتك الأساسية. أجهزتهم مش بتشوف بعضها. (لسه ممكن يشوفوا أجهزة بيتك على نفس الشبكة.)")), colors.wnbg, colors.wn)
    // Both change handlers reset gsErr to empty, so a shown error goes away as soon as either
    // field is edited.
    ErrBox(vm.gsErr)
    // The handler is the same whether the network is on or off; only the label changes.
    Btn(
        vm.tr(
            if (vm.gsOn) {
                T("Save changes", "احفظ التغييرات")
            } else {
                T("Turn on the guest network", "شغّل شبكة الضيوف")
            },
        ),
        SaveGuestClick(vm),
        icon = Ic.check,
    )
    // This button appears only while the network is on, and it has a fixed 46 dp height and 15 sp
    // text.
    if (vm.gsOn) {
        Btn(
            vm.tr(T("Turn off the guest network", "اقفل شبكة الضيوف")),
            TurnOffGuestClick(vm),
            secondary = true,
            height = 46.dp,
            fontSize = 15.sp,
        )
    }
}
