package net.prilalor.app2

import kotlinx.coroutines.delay

/** After a money moment: hold briefly, then clear the celebration (the
 *  matching `cele` token is compared so we never stomp a later
 *  celebration). Celebrations never linger — 1.7s ok / 1.8s fail. */
internal suspend fun Vm.celebrateWait(ok: Boolean, c: Cele) {
    delay(if (ok) 1700 else 1800)
    // Identity check: a newer celebration that replaced c during the delay is left untouched.
    if (cele === c) cele = null
}
