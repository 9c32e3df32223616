/*
 * Holds label, sub and d strings plus a go callback.
 */
package net.prilalor.app2.ui.screens

class Sv(val label: String, val sub: String, val d: String, val go: () -> Unit)
