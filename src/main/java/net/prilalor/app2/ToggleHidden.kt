package net.prilalor.app2

/** Closes the sheet and toggles the hidden state. */
internal fun Vm.toggleHidden() { sheet = ""; doToggleHidden(false) }
