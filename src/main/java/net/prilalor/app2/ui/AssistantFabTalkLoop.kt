package net.prilalor.app2.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Talk loop: switches the talking state on and off periodically
internal suspend fun assistantFabTalkLoop(talk: MutableState<Boolean>) {
    // Starts talking at 0.9 s, then repeats 9 s silent and 3.2 s talking, a 12.2 s cycle.
    delay(900)
    talk.value = true
    delay(3200)
    while (true) {
        talk.value = false
        delay(9000)
        talk.value = true
        delay(3200)
    }
}
