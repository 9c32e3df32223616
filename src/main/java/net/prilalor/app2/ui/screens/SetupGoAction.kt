/*
 * Zero-argument callback that simply forwards to vm.setupGo.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

internal class SetupGoAction(private val vm: Vm) : () -> Unit { override fun invoke() { vm.setupGo() } }
