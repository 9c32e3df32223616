package net.prilalor.app2

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

/** After a short wait, read the password back from the router and settle
 *  (match → celebration; a different password → error; unreadable →
 *  marked as probably changed). */
internal suspend fun Vm.changeWifiOkBody(pass: String) {
    delay(8000)
    val readBack = try {
        TomatoLocal.shareInfo(app, str(me, "username")).second
    } catch (e: CancellationException) { throw e } catch (_: Throwable) { null }
    // Cleared up front so every outcome below ends not busy.
    pwBusy = false
    if (readBack == pass) {
        pwNew = ""; pwConf = ""
        wfNewPass = pass; wfProbably = false; wfStage = "done"
        celebrate(true)
    } else if (readBack != null) {
        changeWifiBad(
            tr(
                T(
                    "The router didn't save the new password — try again",
                    "الراوتر ما حفظش الباسورد الجديد — جرّب تاني",
                ),
            ),
        )
    } else {
        // Couldn't read the password back: assume it probably took.
        pwNew = ""; pwConf = ""
        // Unlike the match branch, there is no celebration here.
        wfNewPass = pass; wfProbably = true; wfStage = "done"
    }
}
