/*
 * Draws a round navy call button that checks the microphone permission each time it is tapped and
 * passes the result to vm.openCall; it never asks for the permission itself.
 */
package net.prilalor.app2.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Brand
import net.prilalor.app2.ui.Ico
import net.prilalor.app2.ui.tap

@Composable
private fun CallButton(vm: Vm) {
    val ctx = LocalContext.current
    Box(
        Modifier.size(46.dp).shadow(4.dp, CircleShape).clip(CircleShape).background(Brand.navy)
            .tap {
                // The check runs inside the tap handler rather than at composition, so a
                // permission granted after the screen appears is seen on the next tap.
                val mic = ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED
                // A denied permission reaches openCall as false; what follows is up to Vm.
                vm.openCall(mic)
            },
        contentAlignment = Alignment.Center,
    ) {
        Ico(
            "M5 4h4l2 5-2.5 1.5a11 11 0 0 0 5 5L15 13l5 2v4a1 1 0 0 1-1 1A15 15 0 0 1 4 5a1 1 0 0 1 1-1z",
            22.dp,
            Brand.gold1,
            2.2f,
        )
    }
}
