/*
 * Renders the view model's notes as cards, in one stacked column or two side-by-side columns
 * depending on the width that BoxWithConstraints measures. Each card shows an icon tile next to
 * the translated category and title. When the note has an action label, the card also shows a
 * tappable button that navigates to the note's target.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.Note
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Card
import net.prilalor.app2.ui.HRow
import net.prilalor.app2.ui.Ic
import net.prilalor.app2.ui.Page
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Tile
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.LocalC as localC
import net.prilalor.app2.ui.tap

@Composable
fun NotesScreen(vm: Vm) {
    val c = localC.current
    // The list order decides where each note is placed in both layouts.
    val notes = vm.noteList()
    // Supplies the maxWidth that is checked inside the Page content lambda.
    BoxWithConstraints {
        Page(vm, PaddingValues(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 28.dp), gap = 14.dp) {
            // Two columns are used only when the available width is at least 600dp; below that
            // every note is stacked in list order.
            if (maxWidth >= 600.dp) {
                HRow(gap = 14.dp) {
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                        // Notes are split by position: with five notes, indices 0, 2 and 4 go to
                        // the left column and 1 and 3 go to the right, so neighbours in the list
                        // alternate sides.
                        notes.filterIndexed { i, _ -> i % 2 == 0 }.forEach { noteCard(it, c.soft, c.act, vm, c) }
                    }
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                        notes.filterIndexed { i, _ -> i % 2 == 1 }.forEach { noteCard(it, c.soft, c.act, vm, c) }
                    }
                }
            } else {
                notes.forEach { noteCard(it, c.soft, c.act, vm, c) }
            }
        }
    }
}

/**
 * The icon tile's colors arrive as bg and fg, while the text and button colors are read from c.
 */
@Composable
private fun noteCard(n: Note, bg: Color, fg: Color, vm: Vm, c: SnColors) {
    Card {
        HRow(gap = 14.dp, verticalAlignment = Alignment.Top) {
            // The tile's icon is looked up by the name stored on the note.
            Tile(path = Ic.byName(n.icon), bg = bg, fg = fg)
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Tx(vm.tr(n.cat), fontSize = 12.sp, weight = 600, color = c.mut)
                Tx(vm.tr(n.title), fontSize = 15.sp, weight = 700)
                // The button appears only for notes whose act is non-null, and its minimum height
                // of 44dp keeps the tap target usable for short labels.
                if (n.act != null) {
                    // Because of modifier order, the 8dp top padding lies outside the tappable
                    // area, while the 16dp horizontal padding lies inside it.
                    Box(
                        Modifier.padding(top = 8.dp).heightIn(min = 44.dp).clip(RoundedCornerShape(12.dp)).background(c.soft)
                            .tap { vm.navTo(n.to) }.padding(horizontal = 16.dp),
                        contentAlignment = Alignment.Center,
                    ) { Tx(vm.tr(n.act), fontSize = 14.sp, weight = 600, color = c.act) }
                }
            }
        }
    }
}
