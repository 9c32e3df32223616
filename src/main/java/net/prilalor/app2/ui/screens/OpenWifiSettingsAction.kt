/*
 * Builds a click handler that opens the internet connectivity panel on Android 10 (Q) and later,
 * or the Wi-Fi settings screen on older versions. If the first launch throws, it retries with the
 * Wi-Fi settings screen.
 */
package net.prilalor.app2.ui.screens

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings

private fun OpenWifiSettingsAction(context: Context): () -> Unit {
    return {
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY)
        } else {
            Intent(Settings.ACTION_WIFI_SETTINGS)
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK is required when the given Context is not an Activity.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (_: Throwable) {
            // Fall back to the plain Wi-Fi settings screen
            try {
                // If this fallback also throws, the error is swallowed and the click does nothing.
                context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (_: Throwable) {
            }
        }
    }
}
