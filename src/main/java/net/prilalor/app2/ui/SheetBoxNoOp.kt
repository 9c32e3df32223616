/*
 * A private no-argument function object whose invocation does nothing at all.
 */
package net.prilalor.app2.ui

private object SheetBoxNoOp : () -> Unit {
    override fun invoke() {}
}
