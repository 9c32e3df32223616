/*
 * Holds the app's fixed color tokens as Color values in one object, along with two vertical
 * gradient brushes built from the button and chip tokens.
 */
package net.prilalor.app2.ui

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

// === reference color tokens and gradients ===
object Ref {
    val bgTop=Color(0xFFD9E9FD); val bgSide=Color(0xFFC7E1FC); val bgBot=Color(0xFFBBDCFD)
    val gold1=Color(0xFFFEED23); val gold2=Color(0xFFFDC504); val gold3=Color(0xFFFBBB01)
    val sky1=Color(0xFF27B4FD); val sky2=Color(0xFF0587FB)
    val skyFill1=Color(0xFF78C2FD); val skyFill2=Color(0xFFAFD7FD)
    /** light surfaces & wells **/
    val card=Color(0xFFEFF5FE); val tile=Color(0xFFF1F7FD); val pill=Color(0xFFF0F6FE); val nav=Color(0xFFF7FAFE); val shadow=Color(0xFF9EC7F2)
    val chip1=Color(0xFFFEE028); val chip2=Color(0xFFFEBB01)
    /** button/badge gradient **/
    val btn1=Color(0xFFFEE746); val btn2=Color(0xFFFACC01); val btn3=Color(0xFFFEB300)
    val navy1=Color(0xFF01399B); val navy2=Color(0xFF0047B6); val navyGloss=Color(0xFF3365B9); val navy3=Color(0xFF053089)
    val iconBlue=Color(0xFF0010D0); val iconGold=Color(0xFFFEB607)
    /** calendar tile blue — distinct from iconBlue **/
    val calBlue=Color(0xFF0719D8); val coinGold=Color(0xFFFDAC08)
    /** soft info/category tiles + dividers **/
    val infoTile1=Color(0xFFD3E4FE); val infoTile2=Color(0xFFBAD8FC)
    val divider=Color(0xFF8EB7F1); val vdivider=Color(0xFFCBDFFB)
    val ink=Color(0xFF04040B); val wordBlue=Color(0xFF0007CF); val wordGold=Color(0xFFE98A00); val proGold=Color(0xFFEDB900)
    val green=Color(0xFF02DE24)
    /**
     * These three stops follow the same layout as btn1 to btn3, but this object defines no brush
     * for them.
     */
    val navAct1=Color(0xFFEBDB30); val navAct2=Color(0xFFFFD606); val navAct3=Color(0xFFF8B800); val navActTxt=Color(0xFF0105E0)
    val bellDot=Color(0xFFFED603)
    /**
     * This is a getter rather than a stored value, so each read builds a new Brush. Its three
     * stops are spread evenly from top to bottom.
     */
    val btnBrush get() = Brush.verticalGradient(listOf(btn1,btn2,btn3))
    /**
     * This follows the same pattern with two stops, fading from chip1 at the top to chip2 at the
     * bottom.
     */
    val chipBrush get() = Brush.verticalGradient(listOf(chip1,chip2))
}
