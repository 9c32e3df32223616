package net.prilalor.app2

// Restricts WiFi access to the white list (allow mode), keeping the current black list.
internal fun Vm.setWhiteMode(white: List<String>) {
    // Clears any open sheet before the change is applied.
    sheet = ""
    // The current black list is passed unchanged, so only the allowed list changes.
    wfApply("wmode", T("Only the white list can join now", "الواي فاي بقى للقايمة البيضا بس"),
        white, wfBlack, "allow")
}
