/*
 * Lays out one package row from its JSON object: a left column with the name, vm.subOf(o) and the
 * "price" field passed through f.E, then an optional tag chip and an optional Choose button. The
 * caller decides what shows through tag and canPick, and o reaches vm.buy only when the button is
 * tapped.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.prilalor.app2.Fmt
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.num
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.HRow
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.tap

import org.json.JSONObject

@Composable
fun PackageRowContent(
    c: SnColors,
    vm: Vm,
    f: Fmt,
    o: JSONObject,
    name: String,
    tag: String,
    canPick: Boolean
) {
    HRow(gap = 12.dp) {
        // weight(1f) gives this column all width the chip and button leave, so those keep their
        // natural size at the right.
        Column(Modifier.weight(1f)) {
            Tx(name, weight = 600)
            Sm(vm.subOf(o))
            Tx(f.E(num(o, "price")), weight = 600, modifier = Modifier.padding(top = 4.dp))
        }
        // An empty tag skips the chip entirely instead of drawing an empty pill.
        if (tag.isNotEmpty()) Tx(tag, fontSize = 12.sp, weight = 700, color = c.act, modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(c.soft).padding(horizontal = 10.dp, vertical = 5.dp))
        // tap comes before the horizontal padding, so the padded area is tappable too; heightIn
        // keeps the button at least 44dp tall.
        if (canPick) Box(Modifier.heightIn(min = 44.dp).clip(RoundedCornerShape(16.dp)).background(c.soft).tap { vm.buy(o) }.padding(horizontal = 18.dp), contentAlignment = Alignment.Center) {
            Tx(vm.tr(T("Choose", "\u0627\u062e\u062a\u0627\u0631\u0647\u0627")), fontSize = 14.sp, weight = 700, color = c.act)
        }
    }
}
