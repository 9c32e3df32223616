/*
 * Draws a pill-shaped audio control for one reply. Every tap goes to vm.playAudio(id), and the
 * icon and label are derived from vm.playId and vm.audioLoading.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Brand
import net.prilalor.app2.ui.Ico
import net.prilalor.app2.ui.Spinner
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.LocalC as localC
import net.prilalor.app2.ui.tap

@Composable
fun PlayBtn(vm: Vm, id: String) {
  val c = localC.current
  // Both flags compare shared view-model fields with this id, so only the matching button shows as
  // playing or loading; all others stay idle.
  val playing = vm.playId == id
  val loading = vm.audioLoading == id
  // Clip precedes background so the fill is rounded, and tap precedes the inner padding so the
  // padded area also receives taps.
  Row(
    Modifier
      .padding(top = 8.dp)
      .clip(RoundedCornerShape(20.dp))
      .background(if (c.dark) Color.White.copy(alpha = 0.08f) else Brand.pillGoldBg)
      .border(1.dp, Brand.gold2, RoundedCornerShape(20.dp))
      .tap { vm.playAudio(id) }
      .padding(start = 4.dp, top = 4.dp, end = 12.dp, bottom = 4.dp),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(8.dp),
  ) {
    Box(
      Modifier.size(30.dp).clip(CircleShape).background(Brand.goldBrush),
      contentAlignment = Alignment.Center,
    ) {
      // Loading is checked first, so the spinner wins even if this id also matches playId.
      when {
        loading -> Spinner(16.dp, Brand.navy, Brand.navy.copy(alpha = 0.25f), 2.dp)
        playing -> Ico("M9 5.5v13M15 5.5v13", 16.dp, Brand.navy, 3f)
        else -> Ico("M8 5.5v13l10.5-6.5L8 5.5z", 16.dp, Brand.navy, 2.4f)
      }
    }
    // The label checks playing before loading, then falls back to the listen prompt.
    Tx(
      vm.tr(
        if (playing) T("Pause", "إيقاف")
        else if (loading) T("Loading…", "بيحمّل…")
        else T("Listen to the reply", "اسمع الرد"),
      ),
      13.sp,
      700,
      if (c.dark) Brand.gold1 else Brand.pillGoldFg,
    )
  }
}
