/*
 * Zero-argument callback that does nothing, usable wherever a () -> Unit is needed.
 */
package net.prilalor.app2.ui.screens

object LoginFieldNoop : () -> Unit {
    override fun invoke() {

    }
}
