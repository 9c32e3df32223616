/*
 * Builds a click handler that switches the view model to the "home" tab only when invoked.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

fun DoneScreenHomeAction (vm: Vm) = { vm.tabTo("home") }
