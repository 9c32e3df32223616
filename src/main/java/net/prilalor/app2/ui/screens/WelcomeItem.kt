/*
 * Wraps Welcome as a composable lambda that takes a LazyItemScope, so it can serve as one
 * lazy-list item; the scope is not used.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import net.prilalor.app2.Vm

class WelcomeItem(private val viewModel: Vm) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope) {
        Welcome(viewModel)
    }
}
