/*
 * Wraps onToggle as a no-argument function that only forwards the call.
 */
package net.prilalor.app2.ui.screens

internal class ListCardToggle(private val onToggle: () -> Unit) : Function0<Unit> {
    override fun invoke() {
        onToggle()
    }
}
