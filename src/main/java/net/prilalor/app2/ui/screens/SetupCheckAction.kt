package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

// Click action that re-runs the setup check.
internal fun setupCheckAction(vm: Vm): () -> Unit = { vm.setupCheck() }
