/*
 * Binds m to a one-argument remove callback, giving a no-argument action.
 */
package net.prilalor.app2.ui.screens

internal class ListCardRemove(private val remove: (String) -> Unit, private val m: String) :
    Function0<Unit> {
    override fun invoke() {
        remove(
            m
        )
    }
}
