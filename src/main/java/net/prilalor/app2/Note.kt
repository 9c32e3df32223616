package net.prilalor.app2

/**
 * Note — an alert entry: identity key, category, icon, tone, title, optional action text
 * and a target.
 */
data class Note(
    val k: String,
    val cat: T,
    val icon: String,
    val tone: String,
    val title: T,
    val act: T?,
    val to: String,
)
