/*
 * Binds a view model and key into a no-argument callback that calls chatGo with that key.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

class ChatGoAction(private val viewModel: Vm, private val k: String) : () -> Unit {
    override fun invoke() {
        viewModel.chatGo(k)
    }
}
