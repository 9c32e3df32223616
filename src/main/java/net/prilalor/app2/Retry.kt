/*
 * Re-runs load() in a coroutine tied to the view model's lifetime.
 */
package net.prilalor.app2

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun Vm.retry() {
    viewModelScope.launch {
        load()
    }
}
