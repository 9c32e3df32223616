package net.prilalor.app2

// شاشة تم
data class Done(val title: T, val msg: T, val rows: List<DRow>)
