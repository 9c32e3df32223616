package net.prilalor.app2

import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

fun Vm.saveGuest(on: Boolean) {
    gsStage = "saving"; gsErr = ""
    viewModelScope.launch {
        try {
            TomatoLocal.setGuest(app, str(me, "username"), on, gsSsid.trim(), gsPass)
            gsOn = on
            gsStage = "ready"
            celebrate(true)
            say(if (on) T("Guest network is on", "شبكة الضيوف اشتغلت") else T("Guest network is off", "شبكة الضيوف اتقفلت"))
        } catch (e: CancellationException) {
            // Rethrown so cancellation stops the coroutine instead of being shown as an error.
            throw e
        } catch (e: Throwable) {
            // Failure also returns to ready, but gsOn keeps its old value.
            gsStage = "ready"
            gsErr = e.message ?: "حصلت مشكلة، جرّب تاني"
        }
    }
}
