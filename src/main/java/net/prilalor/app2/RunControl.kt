package net.prilalor.app2

/** Runs a router write: on success clears the busy state, confirms and reloads the control page;
 *  if the router can't be reached from the phone, shows the home Wi-Fi prompt; otherwise shows the error. */
internal suspend fun Vm.runControl(work: suspend () -> Unit, ok: T) {
    try {
        // Busy is cleared on every path before anything is shown.
        work(); setCtBusy(""); say(ok); loadControl()
    } catch (e: TomatoLocal.NotLocal) {
        // NotLocal must be caught before the Throwable branch, or the home Wi-Fi prompt would
        // never appear.
        setCtBusy(""); setCtErr(tr(T(
            "Can't reach your router from the phone now — make sure you're on your home Wi-Fi",
            "مش قادر أوصل للراوتر من الموبايل دلوقتي — اتأكد إنك على واي فاي البيت")))
    } catch (e: Throwable) { setCtBusy(""); setCtErr(e.message ?: GENERIC) }
}
