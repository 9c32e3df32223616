/*
 * Pairs a title string with the no-argument callback stored as go.
 */
package net.prilalor.app2.ui.screens

private data class HA(val title: String, val go: () -> Unit)
