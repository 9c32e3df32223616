/*
 * Wraps vm.payAgain() in a no-argument lambda, usable only in this file.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

private fun PayAgainAction(vm: Vm) = fun() { vm.payAgain() }
