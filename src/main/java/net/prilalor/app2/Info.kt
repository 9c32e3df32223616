/*
 * Holds a title and body with an optional action label and callback.
 */
package net.prilalor.app2

data class Info(
    val title: T,
    val body: T,
    val act: T? = null,
    val go: (() -> Unit)? = null
)
