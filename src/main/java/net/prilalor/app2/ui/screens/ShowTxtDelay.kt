package net.prilalor.app2.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Shows the text after a 25 second wait. */
class ShowTxtDelay(private val showTxt: MutableState<Boolean>) {
    suspend operator fun invoke() {
        // Cancelling the calling coroutine during this wait leaves showTxt unchanged.
        delay(25000)
        showTxt.value = true
    }
}
