package net.prilalor.app2

/** Returns a handler that opens payment for an extra-GB pack at the given price. */
internal fun Vm.extraPick(price: Double, gb: String): () -> Unit = { openPay(price, if (ar) "$gb جيجا إضافية" else "$gb GB extra") }
