/*
 * Key function that ignores its item and always returns null.
 */
package net.prilalor.app2.ui.screens

private object ChatItemsKeyNull : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
