/*
 * Places the Wi-Fi share details straight into the caller's column, so spacing comes from that
 * column. The row contents and the copy handler are built by helper functions from the view model.
 * The QR bitmap is built from the view model's SSID and password and kept across recompositions
 * until either one changes.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.HRow
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Ic

/**
 * Share card content when the Wi-Fi details are available: two rows, a copy-password button and,
 * when a QR bitmap can be built from the SSID and password, the Wi-Fi QR code in a white rounded
 * card with a short caption.
 *
 * The QR image is drawn with FilterQuality.None so its pixels stay sharp for camera scanning.
 */
@Composable
fun ColumnScope.ShareWifiContent(vm: Vm, c: SnColors) {
    HRow(content = shareNetworkRow(vm))
    HRow(content = sharePasswordRow(vm, c))
    // The copy handler is whatever sharePasswordCopyAction returns, and that call runs again on
    // every recomposition.
    Btn(
        text = vm.tr(T("Copy the password", "انسخ الباسورد")),
        onClick = sharePasswordCopyAction(vm),
        icon = Ic.copy,
        iconRight = true,
        height = 46.dp,
        fontSize = 15.sp,
    )
    // Keying on both values rebuilds the bitmap only when the SSID or password changes, so a new
    // password never shows a stale code.
    val qr = remember(vm.shSsid, vm.shPass) { wifiQr(vm.shSsid, vm.shPass) }
    // A null result leaves out the whole QR section, while the rows and the copy button still
    // show.
    if (qr != null) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Clipping before the background gives the white fill rounded corners, and the padding
            // after it leaves a 10dp white margin around the code.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color.White)
                    .padding(10.dp),
            ) {
                Image(
                    bitmap = qr.asImageBitmap(),
                    contentDescription = vm.tr(T("Wi-Fi QR code", "كود الواي فاي")),
                    modifier = Modifier.size(220.dp),
                    filterQuality = FilterQuality.None,
                )
            }
            Sm(
                text = vm.tr(
                    T(
                        "Your guest scans it with the phone camera and joins at once.",
                        "الضيف يصوّره بكاميرا موبايله ويدخل على طول.",
                    ),
                ),
                align = TextAlign.Center,
            )
        }
    }
}
