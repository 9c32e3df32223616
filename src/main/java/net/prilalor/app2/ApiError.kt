/*
 * Exception carrying a numeric code and message, plus a mustSet flag defaulting to false.
 */
package net.prilalor.app2

class ApiError(val code: Int, message: String, val mustSet: Boolean = false) : Exception(message)
