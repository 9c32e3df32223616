package net.prilalor.app2

/** Moves a device from the white list to the black list. */
internal fun Vm.toBlack(mac: String) {
    sheet = ""
    // distinct keeps the mac once even if it is already blacklisted.
    wfApply("b$mac",
        T("On the black list", "اتحط في القايمة السودا"),
        wfWhite - mac, (wfBlack + mac).distinct(), if (wfOn) "allow" else "")
}
