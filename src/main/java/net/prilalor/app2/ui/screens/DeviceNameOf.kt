package net.prilalor.app2.ui.screens

import net.prilalor.app2.T
import net.prilalor.app2.TomatoLocal
import net.prilalor.app2.Vm

/** Friendly name for a device MAC, or a generic "Device" label. */
internal class DeviceNameOf(
    private val vm: Vm,
    private val ct: TomatoLocal.Control,
) : (String) -> String {
    override fun invoke(m: String): String {
        // The MAC match is exact and case-sensitive. A device not in ct.devices passes an empty
        // name.
        val n = vm.devName(m, ct.devices.firstOrNull { it.mac == m }?.name ?: "")
        // An empty name gets the generic label here, not the raw MAC.
        return n.ifEmpty { vm.tr(T("Device", "جهاز")) }
    }
}
