/*
 * Validates a typed pay amount, stores it as a whole number, and starts payment when start is
 * true.
 */
package net.prilalor.app2

import kotlin.math.floor

internal suspend fun Vm.askAmount(form: Map<String, String>, start: Boolean) {
    val v = westDigits(form["amount"].orEmpty()).trim().toDoubleOrNull()
    // Blank or unparseable input becomes 0, so the range check rejects it.
    val n = floor(v ?: 0.0)
    if (n !in 1.0..20000.0) throw Exception("اكتب مبلغ من 1 لـ 20000")
    payAmt = n.toInt(); payReason = ""; sheet = ""
    if (start) payStart()
}
