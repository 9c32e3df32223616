/*
 * Draws the body of one device card: a header row with a device glyph, the device name and its
 * identifiers, and a status icon, then action buttons only when `expanded` is true. The device
 * data comes from the JSONObject `x`, with `mac` and `name` passed in separately. The `mine` flag
 * switches between the phone-owner layout and the layout for other devices, both in the header and
 * in the buttons. The button labels and enabled states are read from Vm state (`ctl`, `wfWhite`,
 * `wfBlack`, `ctBusy`) on each recomposition, and every click goes back to a Vm method. All
 * visible text goes through `vm.tr` with an English/Arabic `T` pair.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.R
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.HRow
import net.prilalor.app2.ui.NeuImage
import net.prilalor.app2.ui.NoteBox
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.neumorphic
import net.prilalor.app2.ui.Ic
import org.json.JSONObject

// Device card body: header row, and the action buttons when the card is expanded.
@Composable
internal fun ColumnScope.DevicesScreenCardContent(
  expanded: Boolean,
  vm: Vm,
  mine: Boolean,
  c: SnColors,
  mac: String,
  name: String,
  x: JSONObject,
) {
            HRow(gap = 12.dp) {
              // Read once, with a default of false, so a missing or non-boolean "online" field
              // shows as offline; both canvases below use this value for their colour.
              val online = x.optBoolean("online", false)
              Box(
                modifier = Modifier
                  .width(48.dp)
                  .height(48.dp)
                  .neumorphic(
                    radius = 16.dp,
                    color = c.chip,
                    alpha = 0.10f,
                  ),
                contentAlignment = Alignment.Center,
              ) {
                // The owner's phone uses a drawable image, while other devices get a phone outline
                // drawn on a canvas.
                if (mine) {
                  NeuImage(
                    drawableRes = R.drawable.moblie,
                    contentDescription = vm.tr(T("My Phone", "موبايلي")),
                    modifier = Modifier.size(34.dp),
                    contentScale = ContentScale.Fit,
                  )
                } else {
                  Canvas(modifier = Modifier.size(26.dp)) {
                    val color = if (online) c.ok else c.mut
                    val sw = 2.2.dp.toPx()

                    // The outline spans 16%–84% of the width (0.16 + 0.68) and 12%–88% of the
                    // height (0.12 + 0.76), so it is centred horizontally and sits slightly low.
                    drawRoundRect(
                      color = color,
                      topLeft = Offset(size.width * 0.16f, size.height * 0.12f),
                      size = Size(size.width * 0.68f, size.height * 0.76f),
                      cornerRadius = CornerRadius(5.dp.toPx(), 5.dp.toPx()),
                      style = Stroke(width = sw),
                    )
                    // A short bar at 84% height, from 42% to 58% of the width, falls just inside
                    // the outline's bottom edge at 88%.
                    drawLine(
                      color = color,
                      start = Offset(size.width * 0.42f, size.height * 0.84f),
                      end = Offset(size.width * 0.58f, size.height * 0.84f),
                      strokeWidth = 3.dp.toPx(),
                      cap = StrokeCap.Round,
                    )
                  }
                }
              }

              // The weight gives this column whatever width is left after the fixed 48dp glyph box
              // and the 28dp status box.
              Column(modifier = Modifier.weight(1f)) {
                Text(
                  text = name,
                  color = c.ink,
                  fontSize = 14.sp,
                )
                if (mine) {
                  Row(verticalAlignment = Alignment.CenterVertically) {
                    MicroBadgeDev(
                      text = vm.tr(T("Admin", "أدمن")),
                      accent = c.ok,
                      fill = c.bg,
                      borderAlpha = 0.55f,
                      textSize = 10.sp,
                    )
                    Spacer(Modifier.width(4.dp))
                    // `weight(1f, fill = true)` keeps the MAC on one line and ellipsizes it, so a
                    // long address doesn't push the row wider than the badge and card allow.
                    Text(mac, modifier = Modifier.weight(1f, fill = true), color = c.soft, fontSize = 12.6.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                  }
                } else {
                  // A device with no "ip" field shows an empty line here; these two texts have no
                  // line limit.
                  Text(x.optString("ip", ""), color = c.soft, fontSize = 12.6.sp)
                  Text(mac, color = c.mut, fontSize = 11.2.sp)
                }
              }

              Box(modifier = Modifier.width(28.dp).height(28.dp), contentAlignment = Alignment.Center) {
                // Every shape is a fraction of the 18dp square's smaller side, so the icon scales
                // if the size changes.
                Canvas(modifier = Modifier.size(18.dp)) {
                  val color = if (online) c.ok else c.mut
                  val sw = 2.dp.toPx()

                  drawCircle(color = color, radius = size.minDimension * 0.2f, center = center, style = Stroke(width = sw))
                  drawCircle(color = color, radius = size.minDimension * 0.42f, center = center, style = Stroke(width = sw))
                  // The oval starts at 8% and is 84% wide, so the arcs follow the outer 42%
                  // circle. Compose measures angles clockwise from 3 o'clock, so -130°..-45° is
                  // the upper arc and 45°..130° the lower one.
                  drawArc(
                    color = color,
                    startAngle = -130f,
                    sweepAngle = 85f,
                    useCenter = false,
                    topLeft = Offset(size.width * 0.08f, size.height * 0.08f),
                    size = Size(size.width * 0.84f, size.height * 0.84f),
                    style = Stroke(width = sw),
                  )
                  drawArc(
                    color = color,
                    startAngle = 45f,
                    sweepAngle = 85f,
                    useCenter = false,
                    topLeft = Offset(size.width * 0.08f, size.height * 0.08f),
                    size = Size(size.width * 0.84f, size.height * 0.84f),
                    style = Stroke(width = sw),
                  )
                }
              }
            }

            if (expanded) {
              // Any pending entry in `ctBusy` disables the block and list buttons; the sleep-time
              // and rename buttons stay enabled.
              val busy = vm.ctBusy.isNotEmpty()

              // The owner's phone gets only a note and a rename button, with no block or list
              // actions.
              if (mine) {
                NoteBox(
                  "",
                  vm.tr(
                    T(
                      "This is your phone — it always stays connected and can't be blocked.",
                      "ده موبايلك — بيفضل متصل دايمًا ومينفعش يتحظر.",
                    )
                  ),
                  c.soft,
                  c.mut,
                  Ic.info,
                )

                Btn(
                  vm.tr(T("Rename", "تغيير الاسم")),
                  onClick = { vm.openRenamePopup(mac, name) },
                  full = true,
                  height = 44.dp,
                  fontSize = 14.sp,
                )
              } else {
                // A null `ctl` or blocked set counts as not blocked. The click passes the inverse
                // of the current state, so the label and the action always match.
                val blocked = vm.ctl?.blocked?.contains(mac) == true
                // Each list has its own membership flag, so if a MAC is in both lists, each button
                // independently offers "remove".
                val inWh = vm.wfWhite.contains(mac)
                val inBk = vm.wfBlack.contains(mac)

                Btn(
                  text = vm.tr(if (blocked) T("Unblock internet", "فك حظر النت") else T("Block internet", "احظر النت")),
                  onClick = { vm.toggleBlocked(mac, block = !blocked) },
                  full = true,
                  enabled = !busy,
                  height = 44.dp,
                  fontSize = 14.sp,
                )

                // Sends "remove" when the MAC is already on the white list, and "white" otherwise;
                // the black-list button does the same with "black".
                Btn(
                  text = vm.tr(if (inWh) T("Remove from white list", "شيل من القايمة البيضا") else T("Add to white list", "ضيف للقايمة البيضا")),
                  onClick = { vm.toggleLocal(mac, if (inWh) "remove" else "white") },
                  full = true,
                  enabled = !busy,
                  height = 44.dp,
                  fontSize = 14.sp,
                )

                Btn(
                  text = vm.tr(if (inBk) T("Remove from black list", "شيل من القايمة السودا") else T("Add to black list", "ضيف للقايمة السودا")),
                  onClick = { vm.toggleLocal(mac, if (inBk) "remove" else "black") },
                  full = true,
                  enabled = !busy,
                  height = 44.dp,
                  fontSize = 14.sp,
                )

                // Unlike the other actions, this one is not given the device's MAC.
                Btn(
                  vm.tr(T("Kids sleep time", "ساعات نوم الأطفال")),
                  onClick = { vm.openKidsSleep() },
                  full = true,
                  height = 44.dp,
                  fontSize = 14.sp,
                )

                // This is the same rename action as the owner's card, prefilled with the current
                // name.
                Btn(
                  vm.tr(T("Rename", "تغيير الاسم")),
                  onClick = { vm.openRenamePopup(mac, name) },
                  full = true,
                  height = 44.dp,
                  fontSize = 14.sp,
                )
              }
            }
}
