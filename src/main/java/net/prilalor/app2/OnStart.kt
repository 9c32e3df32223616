/*
 * Loads chat, passing whether the current chat is empty.
 */
package net.prilalor.app2

suspend fun Vm.onStart() {
    loadChat(chat.isEmpty())
}
