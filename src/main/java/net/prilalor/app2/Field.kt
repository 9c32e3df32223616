package net.prilalor.app2

// ===== Forms =====
data class Field(val id: String, val label: T, val type: String = "text", val ph: String = "")
