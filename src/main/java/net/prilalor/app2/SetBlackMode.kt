package net.prilalor.app2

/**
 * Closes the sheet, then applies deny mode through wfApply.
 */
suspend fun Vm.setBlackMode() { sheet = ""; wfApply("bmode", T("The black list is on now", "القايمة السودا بقت مفعّلة"), wfWhite, wfBlack, "deny") }
