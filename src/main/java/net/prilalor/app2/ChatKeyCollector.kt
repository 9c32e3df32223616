package net.prilalor.app2

/**
 * Replacer callback for chat text: adds a recognized key to the set and returns "" so
 * the matched text gets dropped from the output.
 */
internal fun chatKeyCollector(keys: LinkedHashSet<String>): (MatchResult) -> CharSequence = { mr ->
    val k = mr.groupValues[1]
    if (k in CHATGO) keys.add(k)
    ""
}
