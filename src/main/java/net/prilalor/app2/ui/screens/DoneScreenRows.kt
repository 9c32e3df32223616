/*
 * Draws each row in the caller's column and marks only the final row as last.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import net.prilalor.app2.DRow
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Divider

@Composable
fun ColumnScope.DoneScreenRows(rows: List<DRow>, vm: Vm) {
    rows.forEachIndexed { i, r ->
        DoneRow(vm, r, i == rows.lastIndex)
        // Dividers go only between rows: two rows get one divider, and an empty list draws
        // nothing.
        if (i < rows.lastIndex) Divider()
    }
}
