package net.prilalor.app2

// سطر في شاشة تم
data class DRow(val k: T, val v: T, val ltr: Boolean = false)
