/*
 * Text-change callback that stores the given text in vm.suPass and blanks vm.suErr.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

internal class PassChangedAction(private val vm: Vm) : (String) -> Unit { override fun invoke(pass: String) { vm.suPass = pass; vm.suErr = "" } }
