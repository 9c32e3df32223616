/*
 * Builds the Wi-Fi password change screen and two helpers: a coroutine launcher that discards
 * failures, and an encoder that turns a network name and password into a WIFI: join QR bitmap.
 * WifiScreen draws everything from vm state. wfStage "done" shows the result card, "working" shows
 * a spinner card, wfNotOurs shows the support and retry branch, and any other state shows the
 * form. On each recomposition the form scores vm.pwNew from 0 to 4. That single score indexes the
 * label list and the colour list and sets how many bar segments are filled. The local showPw flag
 * switches both password fields between visible and hidden together.
 */
package net.prilalor.app2.ui.screens

import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.prilalor.app2.L
import net.prilalor.app2.NOT_OURS
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.Card
import net.prilalor.app2.ui.ErrBox
import net.prilalor.app2.ui.Field
import net.prilalor.app2.ui.HRow
import net.prilalor.app2.ui.Icon
import net.prilalor.app2.ui.LocalCardC
import net.prilalor.app2.ui.NoteBox
import net.prilalor.app2.ui.Page
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.tap
import net.prilalor.app2.ui.Ic

/**
 * Path data for the visibility toggle: IC_EYE is drawn while the password is hidden and IC_EYE_OFF
 * while it is shown.
 */
internal const val IC_EYE = "M2.5 12s3.5-6.5 9.5-6.5 9.5 6.5 9.5 6.5-3.5 6.5-9.5 6.5S2.5 12 2.5 12zM12 15a3 3 0 1 0 0-6 3 3 0 0 0 0 6z"
internal const val IC_EYE_OFF = "M3 3l18 18M10.6 5.6A10.6 10.6 0 0 1 12 5.5c6 0 9.5 6.5 9.5 6.5a17 17 0 0 1-3.2 3.9M6.4 6.9C3.9 8.6 2.5 12 2.5 12s3.5 6.5 9.5 6.5c1.6 0 3-.4 4.3-1M9.9 9.9a3 3 0 0 0 4.2 4.2"

// Password strength labels, indexed by score (0..4).
private val strengthLabels = listOf(
    T("Too short", "قصير أوي"),
    T("Weak", "ضعيف"),
    T("OK", "متوسط"),
    T("Good", "كويس"),
    T("Strong", "قوي")
)

// Launches the block, swallowing any failure it throws.
fun CoroutineScope.launchSafe(block: suspend () -> Unit) {
    // The Job from launch is discarded, so callers can neither join nor cancel it, and any
    // exception from block ends here with no signal to the caller.
    launch { try { block() } catch (_: Throwable) {} }
}

/** Escapes the characters that are special in a WIFI: QR payload. */
private fun wifiQrEsc(s: String): String = s
    .replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
    .replace(":", "\\:").replace("\"", "\\\"")

/**
 * Renders a WIFI: QR code that joins the given network.
 * Returns null instead of throwing when the QR can't be generated.
 */
fun wifiQr(ssid: String, pass: String): Bitmap? = try {
    // Both fields go through wifiQrEsc, which escapes backslash before the other characters so the
    // backslashes it adds are not doubled again; e.g. ssid a;b becomes S:a\;b. The security type
    // is always WPA.
    val payload = "WIFI:T:WPA;S:" + wifiQrEsc(ssid) + ";P:" + wifiQrEsc(pass) + ";;"
    // A requested size of 0 by 0 lets the writer return its natural module grid, plus a one-module
    // margin from the MARGIN hint. The UTF-8 hint lets non-ASCII names be encoded.
    val matrix = QRCodeWriter().encode(
        payload, BarcodeFormat.QR_CODE, 0, 0,
        mapOf(EncodeHintType.MARGIN to 1, EncodeHintType.CHARACTER_SET to "UTF-8")
    )
    val width = matrix.width
    val height = matrix.height
    // One pixel per matrix cell, stored row by row.
    val pixels = IntArray(width * height)
    for (i in pixels.indices) {
        // Index i maps to column i % width and row i / width; e.g. with width 25, i = 27 is x = 2,
        // y = 1.
        pixels[i] = if (matrix.get(i % width, i / width)) Color.BLACK else Color.WHITE
    }
    // The colours are android.graphics.Color ints, as createBitmap expects, not Compose colours.
    Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
} catch (_: Throwable) {
    // Any failure, whether in encoding or in bitmap allocation, gives null, so callers must handle
    // a missing QR.
    null
}

@Composable
fun WifiScreen(vm: Vm) {
    val C = LocalCardC.current
    val ctx = LocalContext.current
    // remember keeps the toggle across recompositions only; it is not saved across configuration
    // changes.
    var showPw by remember { mutableStateOf(false) }

    val pw = vm.pwNew
    // Under 8 characters always scores 0. Otherwise the score is 1 plus one point each for mixed
    // case, a digit and a symbol, so the maximum is 4; e.g. "Abcdefg1" scores 1 + 1 + 1 + 0 = 3,
    // "Good".
    val score = if (pw.length < 8) 0 else 1 +
            (if (Regex("[a-z]").containsMatchIn(pw) && Regex("[A-Z]").containsMatchIn(pw)) 1 else 0) +
            (if (Regex("\\d").containsMatchIn(pw)) 1 else 0) +
            (if (Regex("[^A-Za-z0-9]").containsMatchIn(pw)) 1 else 0)
    // Ordered to match strengthLabels, so the same score picks both the label and the colour.
    val strengthColors = listOf(C.mut, C.er, C.wn, C.act, C.ok)
    // An empty password shows a prompt instead of "Too short", even though its score is 0.
    val strengthText = if (pw.isNotEmpty()) vm.tr(T("Strength: ", "قوة الباسورد: ")) + vm.tr(strengthLabels[score])
    else vm.tr(T("Strength shows as you type", "قوة الباسورد هتظهر وإنت بتكتب"))
    val strengthColor = if (pw.isNotEmpty()) strengthColors[score] else C.mut
    val wfSsid = vm.wfSsid

    Page(vm) {
        // Branch order matters: "done" is checked before "working", and both before wfNotOurs, so
        // a finished change is shown even if wfNotOurs is also set.
        when {
            vm.wfStage == "done" -> {
                // Wi-Fi change card — the new SSID and password, then the QR.
                Card(padding = PaddingValues(18.dp), gap = 12.dp) {
                    WifiChangedCard(wfSsid, vm, C, ctx)
                }
            }
            vm.wfStage == "working" -> {
                // Centered spinner card.
                Card(padding = PaddingValues(horizontal = 20.dp, vertical = 30.dp)) {
                    // ChangingPasswordColumn returns a composable lambda, which is invoked here
                    // inside the card.
                    ChangingPasswordColumn(C, vm)()
                }
            }
            vm.wfNotOurs -> {
                NoteBox(vm.tr(T("Your router", "الراوتر بتاعك")), vm.tr(NOT_OURS), C.wnbg, C.wn, icon = Ic.router)
                // The support button starts the dialer through vm; this branch has no form fields.
                Btn(vm.tr(T("Call support", "كلّم الدعم")), { vm.launchDialer() }, icon = Ic.headset)
                // Retry runs the same changeWifi as the form's submit button.
                Btn(vm.tr(L.retry), { vm.changeWifi() }, secondary = true, height = 46.dp, fontSize = 15.sp)
            }
            else -> {
                // form
                Card(padding = PaddingValues(horizontal = 16.dp, vertical = 14.dp)) {
                    Text(vm.tr(T("Wi-Fi network", "شبكة الواي فاي")), fontSize = 12.sp, fontWeight = FontWeight.W700, color = C.mut)
                    Text(wfSsid, fontSize = 20.sp, fontWeight = FontWeight.W800, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                // Passes an empty title, so only the warning text is given.
                NoteBox("", vm.tr(T("All devices will drop off the Wi-Fi and need the new password — the internet itself won't stop.", "كل الأجهزة هتفصل من الواي فاي وتحتاج الباسورد الجديد — النت نفسه مش هيفصل")), C.wnbg, C.wn)

                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // maxLen 63 matches the WPA passphrase limit of 63 characters.
                    Field(pw, SetNewPasswordAction(vm),
                        label = vm.tr(L.pwNew),
                        type = if (showPw) "text" else "password",
                        maxLen = 63)
                    // Strength bar — 4 segments, filled by score.
                    Row(Modifier.fillMaxWidth().padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                        // Segment i is filled when i < score, so score 0 fills none and score 2
                        // fills the first two. Every filled segment takes the colour for the
                        // current score, not a colour per segment.
                        repeat(4) { i ->
                            val filled = pw.isNotEmpty() && i < score
                            Box(Modifier.weight(1f).height(6.dp).clip(RoundedCornerShape(3.dp)).background(if (filled) strengthColors[score] else C.track))
                        }
                    }
                    Sm(strengthText, strengthColor, 600)
                }
                // Pressing done on the keyboard in the confirm field runs SavePasswordAltAction
                // rather than the button's SavePasswordAction.
                Field(vm.pwConf, SetConfirmPasswordAction(vm),
                    label = vm.tr(L.pwConf),
                    type = if (showPw) "text" else "password",
                    onDone = SavePasswordAltAction(vm),
                    maxLen = 63)
                // Tapping anywhere in the row flips showPw, which changes the type of both
                // password fields.
                HRow(Modifier.clip(RoundedCornerShape(12.dp)).tap { showPw = !showPw }.padding(horizontal = 6.dp, vertical = 6.dp), gap = 8.dp) {
                    Icon(if (showPw) IC_EYE_OFF else IC_EYE, C.mut, modifier = Modifier.size(18.dp))
                    Text(vm.tr(T("Show password as I type", "إظهار الباسورد وأنا بكتب")), fontSize = 11.5.sp, color = C.mut, fontWeight = FontWeight.W500)
                }
                // ErrBox receives vm.pwErr, the error state vm keeps for this form.
                ErrBox(vm.pwErr)
                Sm(vm.tr(L.pwHint))
                // The button is disabled while pwBusy, so a second tap cannot start another changeWifi
                // during a change.
                Btn(vm.tr(T("Change the password", "غيّر الباسورد")), SavePasswordAction(vm),
                    icon = Ic.lock,
                    enabled = !vm.pwBusy, loading = vm.pwBusy)
            }
        }
    }
}
