package net.prilalor.app2

// سطر في شاشة التأكيد
data class CRow(val k: String, val v: String, val tone: String = "")
