package net.prilalor.app2

/** Applies a filter mode (white = allowlist, black = denylist) and stores both lists. */
suspend fun Vm.wfApply(mode: String, white: List<String>, black: List<String>) {
    when (mode) {
        "allow" -> wfSet("allow", white)
        "deny" -> wfSet("deny", black)
        "disabled" -> wfSet("disabled", black)
        else -> { // any other mode: denylist if anything blocked, else off
            if (black.isNotEmpty()) wfSet("deny", black) else wfSet("disabled", black)
        }
    }
    // Both lists are kept and stored whatever the mode, so neither is lost.
    wfWhite = white; wfBlack = black
    storeList("white", white); storeList("black", black)
}
