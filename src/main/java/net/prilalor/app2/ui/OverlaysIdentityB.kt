/*
 * A private function object that returns its Int argument unchanged.
 */
package net.prilalor.app2.ui

private object OverlaysIdentityB : (Int) -> Int {
    override fun invoke(n: Int): Int = n
}
