/*
 * Draws the in-progress state of the Wi-Fi name card as one centered column holding a spinner, a
 * heading and a note. Each text is an English and Arabic pair passed through vm.tr. The class
 * reads only colors and vm and keeps no state of its own.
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
import net.prilalor.app2.ui.Mut
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Spinner
import net.prilalor.app2.ui.Tx

/**
 * Card content of [WifiNameScreen] shown while the router applies the new name.
 */
internal class WifiNameChangingContent(
    private val colors: SnColors,
    private val vm: Vm,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
                // fillMaxWidth lets CenterHorizontally center the children across the whole card,
                // and 14.dp is the gap between each of the three children.
                Column(
                    Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // The spinner's colors come from the act and bar fields of the palette.
                    Spinner(34.dp, colors.act, colors.bar, 3.5f.dp)
                    Tx(
                        vm.tr(
                            T(
                                "Changing the name…",
                                "بغيّر الاسم…"
                            )
                        ), 18.sp, 800, align = TextAlign.Center
                    )
                    // The ten-second estimate is fixed text inside both strings and is not
                    // computed anywhere.
                    Mut(
                        vm.tr(
                            T(
                                "The router is restarting its Wi-Fi (about 10 seconds)",
                                "الراوتر بيعيد تشغيل الواي فاي (حوالي 10 ثواني)"
                            )
                        ), align = TextAlign.Center
                    )
                }

    }
}
