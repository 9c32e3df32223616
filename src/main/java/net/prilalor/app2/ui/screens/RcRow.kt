package net.prilalor.app2.ui.screens

// ─── Generic rows ────────────────────────────────────────────────────────────

internal class RcRow(val k: String, val v: String, val ltr: Boolean = false)
