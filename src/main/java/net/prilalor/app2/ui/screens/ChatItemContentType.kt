/*
 * Adapts an item-based content-type function to an index-based one by reading items[index].
 */
package net.prilalor.app2.ui.screens

private class ChatItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
