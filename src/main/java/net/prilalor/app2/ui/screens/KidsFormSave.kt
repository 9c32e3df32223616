/*
 * Saves the kids form through vm.saveKids, reading begin, end, days and macs only at invoke time.
 * The completion callback closes the form and then re-sorts the macs set.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import net.prilalor.app2.Vm

internal class KidsFormSave(
    private val vm: Vm,
    private val beginDelegate: MutableIntState,
    private val endDelegate: MutableIntState,
    private val daysDelegate: MutableIntState,
    private val macsDelegate: MutableState<Set<String>>,
    private val openDelegate: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        vm.saveKids(
            null,
            true,
            beginDelegate.intValue,
            endDelegate.intValue,
            daysDelegate.intValue,
            macsDelegate.value.toList(),
        ) {
            openDelegate.value = false
            // toSet keeps insertion order, so sorting first stores the set in ascending string
            // order, e.g. {"b","a"} becomes {"a","b"}.
            macsDelegate.value = macsDelegate.value.sortedBy { it }.toSet()
        }
    }
}
