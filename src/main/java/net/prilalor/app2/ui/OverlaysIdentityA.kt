package net.prilalor.app2.ui

// Returns its argument unchanged.
internal object OverlaysIdentityA : (Int) -> Int {
    /**
     * Any Int, including zero and negatives, comes back as is, with no clamping.
     */
    override fun invoke(n: Int): Int = n
}
