package net.prilalor.app2

// نتيجة عملية
class Cele(val ok: Boolean, val msg: String, val id: Long)
