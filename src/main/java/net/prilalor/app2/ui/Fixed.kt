/*
 * Constant colours used for status dots, badges, rings and accents, independent of any Compose
 * theme value.
 */
package net.prilalor.app2.ui

import androidx.compose.ui.graphics.Color

// Fixed colours.
object Fixed {
    /**
     * Literals are 0xAARRGGBB, and the leading FF makes every colour fully opaque.
     */
    val okDot     = Color(0xFF22C58B)
    val wnDot     = Color(0xFFF59E0B)
    val erDot     = Color(0xFFF04438)
    val greyDot   = Color(0xFF8A93A8)
    val badge     = Color(0xFFB42318)
    val navyInk   = Color(0xFF0B1533)
    val ringTrack = Color(0xFFE3E8F1)
    val ringOrange= Color(0xFFF97316)
    val telegram  = Color(0xFF229ED9)
    val ipA       = Color(0xFF7C3AED)
    val ipB       = Color(0xFF5B21B6)
    val white     = Color.White
}
