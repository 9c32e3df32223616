package net.prilalor.app2

// 10-minute expiry
internal fun moneyCallExpired(now: Long): (Map.Entry<String, Pair<String, Long>>) -> Boolean =
    { entry -> now - entry.value.second > 600000L }
