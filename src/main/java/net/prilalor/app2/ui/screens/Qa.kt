/*
 * Bundles a T label, a pair of icon strings and a no-argument go callback.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.T

internal class Qa(
    val label: T,
    val icon: Pair<String, String>,
    val go: () -> Unit
)
