package net.prilalor.app2

import android.content.Context

import java.net.InetSocketAddress

/** يختبر إن الراوتر واصل على بورت 80 — بدون ما يكلم الـHTTP (مفيش كلمة مرور هنا). */
suspend fun tomatoLocalGatewayReachable(app: Context): Boolean? {
    val ctx = try { TomatoLocal.where(app) } catch (_: Throwable) { return null }
    // The network's socket factory keeps the probe on the router network, with a 2.5-second
    // connect timeout. Null means no router context; false means no connection.
    return try { ctx.net.socketFactory.createSocket().use { it.connect(InetSocketAddress(ctx.ip, 80), 2500) }; true }
    catch (_: Throwable) { false }
}
