/*
 * Draws a round gold microphone button that starts voice recording through vm.startVoice once the
 * RECORD_AUDIO permission is held, asking for that permission first when it is missing and, if the
 * user refuses, showing a message in two languages through vm.say.
 */
package net.prilalor.app2.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Brand
import net.prilalor.app2.ui.Ico
import net.prilalor.app2.ui.tap

@Composable
fun MicButton(vm: Vm) {
    // The context is kept so the permission check can run at tap time, when the current grant
    // state is read.
    val ctx = LocalContext.current
    // The launcher is registered during composition, not inside the tap handler, and its callback
    // fires only after a permission request returns.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) vm.startVoice() else vm.say(
            T(
                "Allow the microphone to send a voice message",
                "اسمح بالمايك عشان تبعت رسالة صوتية"
            )
        )
    }
    // While vm.chatBusy is true the button draws at half opacity and tap(enabled) receives false.
    val enabled = !vm.chatBusy
    Box(
        Modifier.alpha(if (enabled) 1f else .5f).size(46.dp).shadow(4.dp, CircleShape).clip(CircleShape).background(Brand.goldBrush).tap(enabled) {
            // Start recording right away if the permission is already granted, otherwise ask for it first
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) vm.startVoice()
            else launcher.launch(Manifest.permission.RECORD_AUDIO)
        }, contentAlignment = Alignment.Center
    ) { Ico("M12 3a3 3 0 0 1 3 3v6a3 3 0 0 1-6 0V6a3 3 0 0 1 3-3zM5.5 11a6.5 6.5 0 0 0 13 0M12 17.5V21M9 21h6", 24.dp, Brand.navy, 2.2f) }
}
