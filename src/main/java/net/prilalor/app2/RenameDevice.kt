/*
 * Saves a trimmed name of up to 40 characters per uppercased MAC, or removes it when blank.
 */
package net.prilalor.app2

internal suspend fun Vm.renameDevice(mac: String, args: Map<String, String>) {
    val n = args["name"].orEmpty().trim().take(40)
    devNames.edit().apply { if (n.isEmpty()) remove(mac.uppercase()) else putString(mac.uppercase(), n) }.apply()
    devNamesVer++
    sheet = ""
}
