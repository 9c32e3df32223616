package net.prilalor.app2

/** A text in English and Arabic. */
data class T(val en: String, val ar: String) {
    /**
     * Returns the Arabic text only when ar is true, otherwise English.
     */
    fun of(ar: Boolean): String = if (ar) this.ar else en
}
