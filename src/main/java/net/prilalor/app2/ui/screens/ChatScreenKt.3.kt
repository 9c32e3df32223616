/*
 * Draws a voice message indicator whose bar pattern is fixed, so every call renders the same
 * waveform and only the time label depends on secs.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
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
import java.util.Locale
import net.prilalor.app2.ui.Ico
import net.prilalor.app2.ui.Tx

// Voice message indicator: a mic badge, a row of level bars and an elapsed-time label.
@Composable
fun MyVoice(secs: Int) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Box(Modifier.size(34.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.20f)), contentAlignment = Alignment.Center) {
            Ico("M12 3a3 3 0 0 1 3 3v6a3 3 0 0 1-6 0V6a3 3 0 0 1 3-3zM5.5 11a6.5 6.5 0 0 0 13 0M12 17.5V21M9 21h6", 18.dp, Color.White, 2.2f)
        }
        // One value sets both each bar's width and the gap between bars, so the 16 bars span 16×3
        // + 15×3 = 93 dp.
        val barW = 3f
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(barW.dp)) {
            // Decorative bars in a fixed pattern
            (0 until 16).forEach { i ->
                val hgt = kotlin.math.abs(kotlin.math.sin(i * 1.1 + 0.4)).toFloat() * 12f + 6f
                // Since |sin| lies in 0..1, heights range from 6 to 18 dp; for i = 0, sin(0.4) ≈
                // 0.389 gives about 10.7 dp.
                Box(Modifier.size(barW.dp, hgt.dp).clip(RoundedCornerShape(2.dp)).background(Color.White.copy(alpha = 0.85f)))
            }
        }
        // The label is omitted when secs is zero or negative; 75 seconds shows as "1:15", and
        // Locale.US keeps the digits ASCII.
        if (secs > 0) Tx(String.format(Locale.US, "%d:%02d", secs / 60, secs % 60), 12.sp, 600, Color.White, singleLine = true)
    }
}
