/*
 * Builds the chat screen's welcome card. It reads the signed-in profile from vm for a first name,
 * picks a morning or evening text pair, and lets vm.tr choose the language. Compose then lays the
 * card out against the row's end, capped at 86% of the available width, with colours from LocalC
 * so the tints follow c.dark.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalTime
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.str
import net.prilalor.app2.ui.Brand
import net.prilalor.app2.ui.LocalC
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Tx

// Welcome greeting: works out a greeting from the user's first name and the
// time of day, then draws it with the assistant's intro in a card.
@Composable
fun Welcome(vm: Vm) {
    val c: SnColors = LocalC.current
    // The hour is read only when this composable runs, so the greeting changes only on a later
    // recomposition.
    val hour = LocalTime.now().hour
    // Hours 0 to 11 count as morning, so 12:00 onward gives the evening text.
    val morning = hour < 12
    // A null profile or missing name gives an empty string; for "  A  B" trim gives "A  B", split
    // on single spaces gives ["A", "", "B"], and the first non-empty piece "A" is kept.
    val firstName = (((vm.me?.str("name") ?: "")).trim()).split(" ").firstOrNull { it.isNotEmpty() } ?: ""
    val greetArA = if (firstName.isNotEmpty()) "يا $firstName" else "يا فندم"
    // With an empty name the English text becomes "Good morning  🌹", and replace collapses the
    // doubled space to one.
    val greet = vm.tr(
        if (morning) T("Good morning $firstName 🌹".replace("  ", " "), "صباح الخير $greetArA 🌹")
        else T("Good evening $firstName 🌹".replace("  ", " "), "مساء الخير $greetArA 🌹")
    )
    val prompt = vm.tr(T(
        "I'm the smart assistant from Nova Link. Tell me how I can help you.",
        "أنا المساعد الذكي من شركة نوفا لينك، قولّي أقدر أساعد حضرتك إزاي؟"
    ))
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // The cap comes from the measured width, so 400dp available gives a bubble of at most
        // 344dp.
        val bubbleWidth = maxWidth * 0.86f
        val shape18 = RoundedCornerShape(18.dp)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
            // Shadow comes before clip so the shadow is not cut off, and clip comes before
            // background so the fill follows the rounded corners; padding is last, so it sits
            // inside the border.
            Column(
                Modifier
                    .widthIn(max = bubbleWidth)
                    .shadow(6.dp, shape18, ambientColor = Color(0x330B1533), spotColor = Color(0x330B1533))
                    .clip(shape18)
                    .background(c.card)
                    .border(1.5.dp, Brand.gold1, shape18)
                    .padding(horizontal = 14.dp, vertical = 11.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // A 15dp corner radius on a 30dp box makes the badge a circle.
                    Box(Modifier.size(30.dp).clip(RoundedCornerShape(15.dp)).background(Color(0xFFFFE4EC)), contentAlignment = Alignment.Center) {
                        Tx("🌹", 16.sp, 500, lineHeight = 18.sp)
                    }
                    Tx(greet, 16.sp, 800, Color(if (c.dark) 0xFFFF8FB8 else 0xFFB0124F))
                }
                Tx(prompt, 15.sp, 500, c.ink, lineHeight = 24.sp)
            }
        }
    }
}
