/*
 * Builds the app's colour and type theme: snColors turns a theme name and a dark flag into one
 * SnColors palette, and bgStops gives the matching page gradient. onBgColors and onPageColors
 * derive palettes for content drawn over that gradient. Palettes reach composables through LocalC
 * and LocalCardC, which fall back to the light blue palette when nothing is provided. Brand holds
 * fixed colours that do not change with the theme.
 */
package net.prilalor.app2.ui

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import net.prilalor.app2.R

/**
 * Normal and Medium both load cairo_medium, so regular text renders at medium weight.
 */
val Cairo = FontFamily(
    Font(R.font.cairo_medium,      FontWeight.Normal),
    Font(R.font.cairo_medium,      FontWeight.Medium),
    Font(R.font.cairo_semibold,    FontWeight.SemiBold),
    Font(R.font.cairo_bold,        FontWeight.Bold),
    Font(R.font.cairo_extrabold,   FontWeight.ExtraBold)
)

/**
 * Being static, a newly provided value recomposes the whole providing subtree, not only the
 * readers.
 */
val LocalC     = staticCompositionLocalOf { snColors("blue", false) }
val LocalCardC = staticCompositionLocalOf { snColors("blue", false) }

private fun c(hex: Long): Color = Color(hex)

/**
 * Alpha is truncated to an Int, so 0.1f gives 25 and 0.15f gives 38.
 */
private fun rgba(r: Int, g: Int, b: Int, a: Float): Color = Color(r, g, b, (a * 255).toInt())

/* ألوان الواجهة حسب الثيم والوضع الليلي */
fun snColors(theme: String, dark: Boolean): SnColors {
    /* ألوان لون الثيم: d* للوضع الليلي */
    data class A(
        val gauge: Long, val ac: Long, val act: Long, val soft: Color,
        val deep: Long, val deep2: Long, val ring: Long, val bar: Long,
        val dAct: Long, val dSoft: Color, val dBar: Long
    )

    // Any name other than green, violet or orange, including an empty or misspelt one, falls
    // through to blue.
    val a = when (theme) {
        "green" -> A(
            0xFF0A7A5A, 0xFF0A7A5A, 0xFF0A7A5A, rgba(10, 122, 90, 0.1f),
            0xFF06342A, 0xFF0B4E3E, 0xFF5EE6B8, 0xFFBFE5D8,
            0xFF6FDDB6, rgba(95, 220, 175, 0.15f), 0xFF1F4A3E
        )
        "violet" -> A(
            0xFF6D28D9, 0xFF6D28D9, 0xFF6D28D9, rgba(109, 40, 217, 0.1f),
            0xFF25104F, 0xFF3A1A78, 0xFFC9ADFF, 0xFFDDD0FA,
            0xFFC3A8FF, rgba(180, 150, 255, 0.16f), 0xFF3B2D66
        )
        "orange" -> A(
            0xFF0F766E, 0xFFC2410C, 0xFFC2410C, rgba(194, 65, 12, 0.1f),
            0xFF3F1808, 0xFF5E250D, 0xFFFFB37A, 0xFFF8D5C0,
            0xFFFFAE80, rgba(255, 160, 110, 0.15f), 0xFF5A3220
        )
        else -> A(    // blue
            0xFF0B3BB8, 0xFF0B3BB8, 0xFF0B3BB8, c(0xFFDCE8FF),
            0xFF061A5C, 0xFF0B2F98, 0xFF5CC8FF, 0xFFC9D7FB,
            0xFF9DB8FF, rgba(120, 155, 255, 0.16f), 0xFF2F3F6E
        )
    }

    // Arguments are positional, so their order must match the SnColors constructor. The first
    // fifteen depend only on dark. Gauge, ac, deep, deep2 and ring keep the theme value in both
    // modes, while act, soft and bar switch to the d-prefixed values when dark.
    return SnColors(
        c(if (dark) 0xFF0A0F1C else 0xFFE9EDF5),
        c(if (dark) 0xFF151C2E else 0xFFFFFFFF),
        if (dark) c(0xFFF1F4FA) else c(0xFF0B1533),
        c(if (dark) 0xFFA7B1C8 else 0xFF3F4A63),
        if (dark) c(0xFF252E45) else c(0xFFD9DFEB),
        c(if (!dark) 0xFFE3E9F5 else 0xFF252E45),
        c(if (dark) 0xFF3A4562 else 0xFFAEB9CF),
        c(if (dark) 0xFF1E2740 else 0xFFE2E7F1),
        c(if (dark) 0xFF5FD9A5 else 0xFF0E7A4B),
        if (dark) rgba(34, 197, 139, 0.15f) else c(0xFFE6F6EE),
        c(if (dark) 0xFFF5C06A else 0xFF8A4B00),
        if (dark) rgba(245, 158, 11, 0.15f) else c(0xFFFFF3DC),
        c(if (dark) 0xFFFF9A8F else 0xFFB42318),
        if (dark) rgba(240, 68, 56, 0.17f) else c(0xFFFEECEA),
        c(if (dark) 0xFF2A3552 else 0xFF0B1533),
        c(a.gauge),
        c(a.ac),
        c(if (dark) a.dAct else a.act),
        if (dark) a.dSoft else a.soft,
        c(a.deep),
        c(a.deep2),
        c(a.ring),
        c(if (dark) a.dBar else a.bar),
        dark
    )
}

/* خلفية الصفحة (متدرّجة) حسب الثيم — مُعتمة تلقائيًا في الليلي */
fun bgStops(theme: String, dark: Boolean): List<Color> {
    // Each list runs from the darkest stop to the lightest.
    val s = when (theme) {
        "green"  -> listOf(Color(0xFF053D2F), Color(0xFF0A6B50), Color(0xFF2C9C7A))
        "violet" -> listOf(Color(0xFF22105A), Color(0xFF3D1D96), Color(0xFF6A4CC9))
        "orange" -> listOf(Color(0xFF4A1A06), Color(0xFF8A3510), Color(0xFFC2622C))
        else     -> listOf(Color(0xFF0A2A8A), Color(0xFF0B3BB8), Color(0xFF3C7BE8))   // blue
    }
    // Dark mode scales red and green by 0.55 but blue by 0.62, keeping a blue tint, and alpha
    // stays opaque; for 0xFF3C7BE8 the blue channel drops from 232 to about 144.
    return if (dark) s.map { Color(it.red * 0.55f, it.green * 0.55f, it.blue * 0.62f) } else s
}

/* عناصر واضحة على خلفية داكنة شفّافة */
fun onBgColors(base: SnColors) = base.copy(
    card         = Color.Transparent,
    ink          = Color.White,
    mut          = Color(0xFFD3E0FF),
    line         = Color.White.copy(alpha = 0.22f),
    track        = Color.White.copy(alpha = 0.22f),
    field        = Color.White.copy(alpha = 0.45f),
    chip         = Color.White.copy(alpha = 0.16f),
    ok           = Color(0xFF7CF0BE),
    okbg         = Color(0x3822C58B),
    wn           = Color(0xFFFFD873),
    wnbg         = Color(0x38F59E0B),
    er           = Color(0xFFFFB4AB),
    erbg         = Color(0x3DF04438),
    act          = Brand.goldText,
    soft         = Color.White.copy(alpha = 0.16f),
    bar          = Color.White.copy(alpha = 0.25f)
)

/** The brand colours and the gold brush of the logo, the chat and the done screen. */
object Brand {
    val navy = Color(0xFF061A5C)
    val blue = Color(0xFF0B3BB8)
    val gold1 = Color(0xFFFFD34D)
    val gold2 = Color(0xFFF5B301)
    val goldText = Color(0xFFFFD873)
    val light = Color(0xFFF4F7FC)
    val text = Color(0xFF0B1533)
    val subtle = Color(0xFF5B6782)
    val success = Color(0xFF16A34A)
    val pillBlueBg = Color(0xFFE3ECFF); val pillBlueFg = Color(0xFF0B3BB8)
    val pillGoldBg = Color(0xFFFFF3D1); val pillGoldFg = Color(0xFF8A5A00)
    val pillGreenBg = Color(0xFFE6F6EE); val pillGreenFg = Color(0xFF0E7A4B)
    // A getter, so each read builds a new gradient; with default start and end it runs from the
    // top-left to the bottom-right of the drawn area.
    val goldBrush: Brush get() = Brush.linearGradient(listOf(gold1, gold2))
}

/**
 * Read once from Brand.gold2, and below from Brand.gold1, so both match the brand golds.
 */
val SnGold = Brand.gold2
val SnGoldLight = Brand.gold1
val NeonCyan = Color(0xFF22D3EE)
val NeonPurple = Color(0xFFA855F7)

/* نسخة محايدة من السطح فقط: بطاقة شفّافة على خلفية الصفحة */
fun onPageColors(base: SnColors) = base.copy(card = Color.Transparent)

/* حبر ذهبي: في الليلي ذهبي مضيء، وفي الفاتح كهرماني أغمق */
fun goldInk(dark: Boolean): Color = if (dark) Brand.goldText else Color(0xFFB37800)
/**
 * JvmName is required because this extension and goldInk(Boolean) would otherwise compile to the
 * same static JVM method; it forwards the receiver as the dark flag.
 */
@JvmName("goldInkOf") fun Boolean.goldInk(): Color = goldInk(this)
