/*
 * Text-change callback that stores the given SSID in vm.suSsid and blanks vm.suErr.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

internal class SsidChangedAction(private val vm: Vm) : (String) -> Unit { override fun invoke(ssid: String) { vm.suSsid = ssid; vm.suErr = "" } }
