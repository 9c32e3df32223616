/*
 * Describes a dialog's title, optional body, confirm label, fields and suspending submit.
 */
package net.prilalor.app2

data class Form(
    val title: T,
    val body: T?,
    val ok: T,
    val fields: List<Field>,
    val submit: suspend (Map<String, String>) -> Unit
)
