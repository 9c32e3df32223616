package net.prilalor.app2

import kotlinx.coroutines.launch

/** Closes the sheet and toggles the hidden state. */
internal fun Vm.toggleHidden() { sheet = ""; rtHideBusy = true; scope.launch { doToggleHidden(rtHidden == true) } }
