package net.prilalor.app2

// تأكيد شراء/تجديد
data class Confirm(
    val title: T, val name: String = "", val sub: String = "",
    val price: String = "", val body: T? = null,
    val rows: List<CRow> = emptyList(), val err: String = "",
    val payBtn: String = "", val pay: (() -> Unit)? = null, val off: Boolean = false,
    val ok: T, val run: suspend () -> Unit
)
