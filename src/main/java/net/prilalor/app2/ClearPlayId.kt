package net.prilalor.app2

/** Clears the playing id once the speech with that id has finished. */
internal fun Vm.clearPlayIdIfSame(id: String) {
    // A late finish from an earlier speech leaves a newer id in place.
    if (playId == id) playId = ""
}
