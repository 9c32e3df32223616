/*
 * Page wraps a screen's content in a pull-to-refresh box that holds a padded, vertically scrolling
 * column, with an inner column that caps the width. A pull sets busy, then on vm.scope runs
 * vm.load(true) followed by vm.refreshCurrentPage(). The busy flag drives the refresh indicator.
 */
package net.prilalor.app2.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import net.prilalor.app2.Vm
import net.prilalor.app2.refreshCurrentPage

/**
 * A screen's scrolling column, at most maxW wide (0.dp = no limit) and centred. Pulling it down
 * reloads the account quietly, then the data of the page on screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Page(
    vm: Vm, padding: PaddingValues = PaddingValues(16.dp, 12.dp, 16.dp, 24.dp), gap: Dp = 12.dp,
    align: Alignment.Horizontal = Alignment.Start, maxW: Dp = 560.dp, content: @Composable () -> Unit,
) {
    // busy is remembered for each Page in composition, so it survives recomposition but resets
    // when Page leaves composition.
    var busy by remember { mutableStateOf(false) }
    PullToRefreshBox(busy, {
        busy = true
        // The finally block clears busy even when either call throws or the coroutine is
        // cancelled, so the indicator cannot stay stuck.
        vm.scope.launch { try { vm.load(true); vm.refreshCurrentPage() } finally { busy = false } }
    }, Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(padding),
            Arrangement.spacedBy(gap), Alignment.CenterHorizontally
        ) {
            // widthIn comes before fillMaxWidth, so the column fills the width only up to maxW.
            // For example, a 400 dp screen with 16 dp side padding gets 368 dp, a wider screen
            // stops at 560 dp, and the outer column's CenterHorizontally centres it.
            Column(
                (if (maxW > 0.dp) Modifier.widthIn(max = maxW) else Modifier).fillMaxWidth(),
                Arrangement.spacedBy(gap), align
            ) { content() }
        }
    }
}
