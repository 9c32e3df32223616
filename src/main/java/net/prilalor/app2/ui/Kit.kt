/*
 * Supplies the building blocks the screens compose: text, rows, cards, buttons, chips, fields,
 * icons, tiles and the assistant bubble. Almost every text piece funnels into Tx, so font family,
 * weight, colour fallback and line limits are decided in one place. Colours come from the palette
 * in LocalC at composition time, so each piece follows whichever palette an enclosing provider
 * such as OnCard sets. An unspecified colour or size argument means "use the palette or kit
 * default", resolved with takeOrElse at the point of use.
 */
package net.prilalor.app2.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.CardColors
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp

// ========= The shared UI kit: text, layout, controls and small styles used by the screens =======

/** Text in Cairo; weight is a plain number (400…800). An unset colour takes the palette ink. */
@Composable
fun Tx(
    text: String = "", fontSize: TextUnit = 15.sp, weight: Int = 500, color: Color = Color.Unspecified,
    modifier: Modifier = Modifier, align: TextAlign? = null, mono: Boolean = false, maxLines: Int = Int.MAX_VALUE,
    lineHeight: TextUnit = TextUnit.Unspecified, ltr: Boolean = false, singleLine: Boolean = false,
    numeric: Boolean = false, softWrap: Boolean = true, autoSize: Boolean = false, selectable: Boolean = false,
    ellipsis: Boolean = false, center: Boolean = false, end: Boolean = false, neutralDirection: Boolean = false,
) {
    // autoSize: shrink the font while one line overflows its width
    var scale by remember(text) { mutableStateOf(1f) }
    // singleLine and autoSize both force one line; any other finite maxLines also counts as
    // limited below and so turns on ellipsis.
    val lines = if (singleLine || autoSize) 1 else maxLines
    // The text is built as a lambda so the same call can be placed either bare or inside a
    // SelectionContainer without repeating its arguments.
    val t: @Composable () -> Unit = {
        Text(
            text, modifier, color.takeOrElse { LocalC.current.ink }, fontSize * scale, fontWeight = FontWeight(weight),
            fontFamily = if (mono) FontFamily.Monospace else Cairo,
            textAlign = align ?: if (center) TextAlign.Center else if (end) TextAlign.End else null,
            lineHeight = if (lineHeight.isSpecified) lineHeight * scale else lineHeight,
            overflow = if (ellipsis || lines != Int.MAX_VALUE) TextOverflow.Ellipsis else TextOverflow.Clip,
            softWrap = softWrap && !singleLine, maxLines = lines,
            onTextLayout = { if (autoSize && it.didOverflowWidth && scale > .5f) scale *= .9f },
            style = TextStyle(
                textDirection = if (ltr) TextDirection.Ltr else if (neutralDirection) TextDirection.Content else TextDirection.Unspecified,
                fontFeatureSettings = if (numeric) "tnum" else null
            )
        )
    }
    // Selection is opt-in because the container wraps the text and handles long-press selection
    // gestures.
    if (selectable) SelectionContainer { t() } else t()
}

/** Tones of [Txt]. */
enum class Tone { Muted, Ink, Green, Amber }

/**
 * Short wrapper over Tx with a tone instead of a weight number; bold maps to 700, otherwise 500.
 */
@Composable
fun Txt(
    text: String, color: Color = Color.Unspecified, fontSize: TextUnit = 14.sp, bold: Boolean = false,
    mono: Boolean = false, tone: Tone? = null, align: TextAlign? = null, lineHeight: TextUnit = TextUnit.Unspecified,
    modifier: Modifier = Modifier,
) {
    val c = LocalC.current
    // An explicit colour always wins over tone; a null tone or Tone.Ink falls through to the
    // palette ink.
    val col = color.takeOrElse {
        when (tone) { Tone.Muted -> c.mut; Tone.Green -> c.ok; Tone.Amber -> c.wn; else -> c.ink }
    }
    // Only lineHeight is passed by name because maxLines and the later Tx parameters keep their
    // defaults.
    Tx(text, fontSize, if (bold) 700 else 500, col, modifier, align, mono, lineHeight = lineHeight)
}

/** (background, foreground) of a status word: ok/green, wn/amber, er/red; anything else is neutral. */
@Composable
fun tone(s: String): Pair<Color, Color> {
    val c = LocalC.current
    // Matching is exact and case-sensitive, so "Warn" or an empty string lands in the neutral chip
    // colours; "warn" gives the amber pair (wnbg, wn).
    return when (s) {
        "ok", "green", "active" -> c.okbg to c.ok
        "wn", "amber", "warn" -> c.wnbg to c.wn
        "er", "red", "bad" -> c.erbg to c.er
        else -> c.chip to c.mut
    }
}

/** Small muted text. */
@Composable
fun Sm(
    text: String = "", color: Color = Color.Unspecified, weight: Int = 500, modifier: Modifier = Modifier,
    align: TextAlign? = null,
) = Tx(text, 13.sp, weight, color.takeOrElse { LocalC.current.mut }, modifier, align, lineHeight = 19.sp)

/** Muted body text; lineHeight is in sp. */
@Composable
fun Mut(
    text: String, color: Color = Color.Unspecified, weight: Int = 500, modifier: Modifier = Modifier,
    align: TextAlign? = null, fontSize: TextUnit = 14.sp, lineHeight: Float = 21f,
) = Tx(text, fontSize, weight, color.takeOrElse { LocalC.current.mut }, modifier, align, lineHeight = lineHeight.sp)

/**
 * The 4dp top padding is added after the caller's modifier, so it sits inside whatever spacing the
 * caller set.
 */
@Composable
fun H2(text: String, modifier: Modifier = Modifier) = Tx(text, 17.sp, 800, modifier = modifier.padding(top = 4.dp))

/**
 * A fixed 32sp line height keeps titles evenly spaced when the scale is changed in Tx.
 */
@Composable
fun PageTitle(text: String) = Tx(text, 24.sp, 800, lineHeight = 32.sp)

/** A row with a gap between its children, centred vertically unless told otherwise. */
@Composable
fun HRow(
    modifier: Modifier = Modifier, gap: Dp = 8.dp, verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    content: @Composable RowScope.() -> Unit = {},
) {
    // Arrangement.spacedBy puts the gap only between children, not before the first or after the
    // last.
    Row(modifier, Arrangement.spacedBy(gap), verticalAlignment, content)
}

/** The common card: palette surface, rounded, padded, its children spaced by gap. */
@Composable
fun Card(
    modifier: Modifier = Modifier, padding: PaddingValues = PaddingValues(16.dp), gap: Dp = 10.dp,
    bg: Color = Color.Unspecified, border: Color = Color.Unspecified, radius: Dp = 20.dp, onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val c = LocalC.current
    val shape = RoundedCornerShape(radius)
    // Order matters: clip before background makes the fill rounded, clickable before padding makes
    // the padded area tappable too, and fillMaxWidth is always applied regardless of the caller's
    // modifier.
    Column(
        modifier.fillMaxWidth().clip(shape).background(bg.takeOrElse { c.card })
            .then(if (border.isSpecified) Modifier.border(1.dp, border, shape) else Modifier)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(padding),
        verticalArrangement = Arrangement.spacedBy(gap), content = content
    )
}

/** Draws its content with the card palette ([LocalCardC]). */
@Composable
fun OnCard(content: @Composable () -> Unit) =
    CompositionLocalProvider(LocalC provides LocalCardC.current, content = content)

/** A card on the deep (dark accent) gradient. */
@Composable
fun Deep(
    modifier: Modifier = Modifier, radius: Dp = 22.dp, padding: PaddingValues = PaddingValues(18.dp), gap: Dp = 10.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Same layout as Card but with the palette's deep brush and no border or click option.
    Column(
        modifier.fillMaxWidth().clip(RoundedCornerShape(radius)).background(LocalC.current.deepBrush).padding(padding),
        verticalArrangement = Arrangement.spacedBy(gap), content = content
    )
}

/**
 * A full-width 1dp bar in the palette line colour; it adds no vertical padding of its own.
 */
@Composable
fun Divider(modifier: Modifier = Modifier) =
    Box(modifier.fillMaxWidth().height(1.dp).background(LocalC.current.line))

/** Key on the start, value on the end; ltr keeps the value left to right. */
@Composable
fun Kv(k: String, v: String, ltr: Boolean = false, height: Dp = 40.dp, divider: Boolean = false, mono: Boolean = false) {
    // heightIn sets only a minimum, so a wrapped key or value can make the row taller than height.
    Row(Modifier.fillMaxWidth().heightIn(min = height), verticalAlignment = Alignment.CenterVertically) {
        // The key takes all leftover width, which pushes the value to the end edge.
        Tx(k, 14.sp, 500, LocalC.current.mut, Modifier.weight(1f))
        Tx(v, 14.sp, 700, mono = mono, ltr = ltr)
    }
    // The divider is emitted after the row by the caller's layout, so it works inside any Column.
    if (divider) Divider()
}

/** Profile row: key, value, a line under all but the last. */
@Composable
fun KV(k: String, v: String, mono: Boolean = false, last: Boolean = false) {
    // mono fills both the ltr and the mono positions of Kv, so monospaced values are also laid out
    // left to right; a blank value shows a dash and every row except the last gets a divider.
    Kv(k, v.ifBlank { "—" }, mono, 44.dp, !last, mono)
}

@Composable
fun KVLine(k: String, v: String, divider: Boolean = true, bold: Boolean = false) {
    // Unlike Kv there is no minimum height, only 4dp of vertical padding.
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Tx(k, 14.sp, 500, LocalC.current.mut, Modifier.weight(1f))
        // bold raises the value to 16sp at weight 800; otherwise it is 14sp at 600.
        Tx(v, if (bold) 16.sp else 14.sp, if (bold) 800 else 600)
    }
    if (divider) Divider()
}

@Composable
fun Tag(text: String, mono: Boolean = false) {
    val c = LocalC.current
    // Clip before background so the chip fill is rounded; maxLines 1 makes Tx ellipsize long tags.
    Tx(text, 14.sp, 700, c.ink, Modifier.clip(RoundedCornerShape(10.dp)).background(c.chip)
        .padding(horizontal = 10.dp, vertical = 5.dp), mono = mono, maxLines = 1)
}

/**
 * Colours come from the caller, often as a pair from tone(s).
 */
@Composable
fun Pill(text: String, bg: Color, fg: Color, fontSize: TextUnit = 12.sp) =
    Tx(text, fontSize, 700, fg, Modifier.clip(CircleShape).background(bg).padding(horizontal = 10.dp, vertical = 3.dp), maxLines = 1)

/** A tap handler; a disabled one ignores taps. */
fun Modifier.tap(enabled: Boolean = true, onClick: () -> Unit): Modifier = clickable(enabled = enabled, onClick = onClick)

/**
 * With a bare trailing lambda Kotlin picks this overload over the one needing a default argument,
 * and it always passes enabled as true.
 */
fun Modifier.tap(onClick: () -> Unit): Modifier = tap(true, onClick)

@Composable
fun Spinner(
    size: Dp = 24.dp, color: Color = Color.Unspecified, track: Color = Color.Transparent, stroke: Dp = 2.5.dp,
) {
    val col = color.takeOrElse { LocalC.current.act }
    // The angle runs 0 to 360 over 900ms with linear easing and restarts, giving a constant spin
    // speed.
    val turn by rememberInfiniteTransition(label = "spin")
        .animateFloat(0f, 360f, infiniteRepeatable(tween(900, easing = LinearEasing), RepeatMode.Restart), label = "turn")
    // The whole canvas is rotated, so the arcs themselves are drawn at fixed angles.
    Canvas(Modifier.size(size).rotate(turn)) {
        val st = Stroke(stroke.toPx(), cap = StrokeCap.Round)
        // The arc is inset by half the stroke so the stroke's outer edge touches the canvas edge;
        // at 24dp with a 2.5dp stroke the arc box is 21.5dp starting at 1.25dp.
        val inset = stroke.toPx() / 2
        val sz = androidx.compose.ui.geometry.Size(this.size.width - 2 * inset, this.size.height - 2 * inset)
        val tl = androidx.compose.ui.geometry.Offset(inset, inset)
        // The full-circle track is drawn first so the 90° accent arc paints over it; a transparent
        // track leaves only the arc visible.
        drawArc(track, 0f, 360f, false, tl, sz, style = st)
        drawArc(col, 0f, 90f, false, tl, sz, style = st)
    }
}

/**
 * The app's button. Style: primary/filled (accent fill, the default), secondary/outline (accent
 * border), ghost (text only); background/textColor override. loading shows a spinner and ignores
 * taps. The icon path goes before the label, or after it with iconRight.
 */
@Composable
fun Btn(
    text: String = "", onClick: () -> Unit = {}, modifier: Modifier = Modifier, enabled: Boolean = true,
    loading: Boolean = false, full: Boolean = true, primary: Boolean = false, secondary: Boolean = false,
    ghost: Boolean = false, outline: Boolean = false, filled: Boolean = false,
    icon: String? = null, iconRight: Boolean = false, height: Dp = 52.dp, fontSize: TextUnit = 16.sp,
    background: Color = Color.Unspecified, textColor: Color = Color.Unspecified, large: Boolean = false,
) {
    val c = LocalC.current
    // primary or filled override secondary, outline and ghost; for example secondary and filled
    // together give a filled button.
    val line = (secondary || outline) && !primary && !filled
    // plain covers both outline and ghost styles: transparent fill with accent text, while only
    // line gets a border.
    val plain = line || (ghost && !primary && !filled)
    val bg = background.takeOrElse { if (plain) Color.Transparent else c.act }
    val fg = textColor.takeOrElse { if (plain) c.act else Color.White }
    val shape = RoundedCornerShape(16.dp)
    // Disabled buttons fade to half alpha; loading keeps full alpha but the clickable is disabled,
    // so taps are ignored.
    Row(
        modifier.then(if (full) Modifier.fillMaxWidth() else Modifier)
            .heightIn(min = if (large) height + 6.dp else height).alpha(if (enabled) 1f else .5f)
            .clip(shape).background(bg).then(if (line) Modifier.border(1.5.dp, fg, shape) else Modifier)
            .clickable(enabled = enabled && !loading, onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
        Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally), Alignment.CenterVertically
    ) {
        // The spinner takes the leading icon's place and uses the text colour, with a
        // quarter-alpha copy as its track.
        if (loading) Spinner(20.dp, fg, fg.copy(alpha = .25f), 2.dp)
        else if (icon != null && !iconRight) Ico(icon, 20.dp, fg, 2.2f)
        Tx(text, fontSize, 700, fg, maxLines = 1)
        // A trailing icon is hidden while loading, so the row never shows spinner and icon
        // together.
        if (!loading && icon != null && iconRight) Ico(icon, 20.dp, fg, 2.2f)
    }
}

/** Short form: label, action, icon path, icon after the label. */
@Composable
fun Btn(text: String, onClick: () -> Unit, icon: String?, iconRight: Boolean = false) {
    // Uses the full Btn with its defaults: full width, filled accent style, 52dp height.
    Btn(text, onClick, Modifier, icon = icon, iconRight = iconRight)
}

/** A selectable chip; active ones take the accent. */
@Composable
fun Chip(label: String, active: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val c = LocalC.current
    // Active chips get white text on the accent fill; inactive ones ink on the chip colour.
    Tx(label, 14.sp, 700, if (active) Color.White else c.ink,
        modifier.clip(CircleShape).background(if (active) c.act else c.chip).tap(onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp), maxLines = 1)
}

/** An icon + label action pill (copy, dial). */
@Composable
fun Cp(icon: String, label: String, onClick: () -> Unit) {
    val c = LocalC.current
    // tap comes before padding so the whole pill, padding included, responds to taps.
    Row(Modifier.clip(CircleShape).background(c.soft).tap(onClick).padding(horizontal = 12.dp, vertical = 8.dp),
        Arrangement.spacedBy(6.dp), Alignment.CenterVertically) {
        Ico(icon, 18.dp, c.act, 2f)
        Tx(label, 13.sp, 700, c.act, maxLines = 1)
    }
}

/** A small copy action: the label with a copy icon. */
@Composable
fun Clip(label: String, onClick: () -> Unit) = Cp(Ic.copy, label, onClick)

/**
 * A text field. type is "text", "password", "number", "phone" or "email"; maxLen cuts longer
 * input (0 = no limit). onDone, or else next, runs from the keyboard's action key.
 */
@Composable
fun Field(
    value: String, onChange: (String) -> Unit, placeholder: String? = null, label: String = "",
    type: String = "text", maxLen: Int = 0, onDone: (() -> Unit)? = null, next: (() -> Unit)? = null,
) {
    val c = LocalC.current
    // onDone is preferred; next is used only when onDone is null.
    val act = onDone ?: next
    // Input longer than maxLen is truncated before onChange, so pasted text is cut rather than
    // refused.
    OutlinedTextField(
        value, { onChange(if (maxLen > 0) it.take(maxLen) else it) }, Modifier.fillMaxWidth(),
        textStyle = TextStyle(fontFamily = Cairo, fontSize = 16.sp, color = c.ink),
        label = if (label.isEmpty()) null else ({ Tx(label, 13.sp, 600, c.mut) }),
        placeholder = if (placeholder.isNullOrEmpty()) null else ({ Tx(placeholder, 15.sp, 500, c.mut) }),
        singleLine = true, shape = RoundedCornerShape(14.dp),
        visualTransformation = if (type == "password") PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(
            keyboardType = when (type) {
                "password" -> KeyboardType.Password; "number" -> KeyboardType.Number
                "phone", "tel" -> KeyboardType.Phone; "email" -> KeyboardType.Email; else -> KeyboardType.Text
            },
            imeAction = if (act != null) ImeAction.Done else ImeAction.Default
        ),
        keyboardActions = KeyboardActions(onDone = { act?.invoke() })
    )
}

/** A row that leads somewhere: icon tile, title, sub line, chevron. dim greys it. */
@Composable
fun NavRow(icon: String, title: String, sub: String = "", onClick: () -> Unit = {}, ltr: Boolean = false, dim: Boolean = false) {
    val c = LocalC.current
    // alpha dims the row but leaves it tappable.
    Row(Modifier.fillMaxWidth().alpha(if (dim) .5f else 1f).tap(onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        Arrangement.spacedBy(12.dp), Alignment.CenterVertically) {
        Tile(icon, 40.dp, 12.dp, c.soft, c.act, 22.dp)
        Column(Modifier.weight(1f)) {
            Tx(title, 15.sp, 700)
            // The sub line is skipped when empty so a title-only row is not padded by an empty
            // line.
            if (sub.isNotEmpty()) Tx(sub, 12.sp, 500, c.mut, ltr = ltr, lineHeight = 17.sp)
        }
        // Passes whether the layout is right to left, so the chevron follows the reading
        // direction.
        Ico(Ic.fwd(LocalLayoutDirection.current == LayoutDirection.Rtl), 18.dp, c.mut)
    }
}

/** A path icon (24-unit SVG path). */
@Composable
fun Icon(path: String, contentDescription: String?, modifier: Modifier = Modifier, tint: Color = Color.Unspecified, size: Dp = 24.dp) =
    Ico(path, size, tint.takeOrElse { LocalC.current.ink }, modifier = modifier)

/**
 * Overload without a description; it forwards null for it.
 */
@Composable
fun Icon(path: String, color: Color = Color.Unspecified, size: Dp = 24.dp, modifier: Modifier = Modifier) =
    Icon(path, null, modifier, color, size)

/** A rounded square holding an icon. */
@Composable
fun Tile(
    path: String = "", size: Dp = 46.dp, radius: Dp = 14.dp, bg: Color = Color.Unspecified, fg: Color = Color.Unspecified,
    iconSize: Dp = Dp.Unspecified,
) {
    val c = LocalC.current
    Box(Modifier.size(size).clip(RoundedCornerShape(radius)).background(bg.takeOrElse { c.soft }), Alignment.Center) {
        // Without an explicit icon size the icon is 55% of the tile; a 46dp tile gets a 25.3dp
        // icon.
        Ico(path, if (iconSize == Dp.Unspecified) size * .55f else iconSize, fg.takeOrElse { c.act }, 2f)
    }
}

@Composable
fun EmptyState(icon: String, title: String, sub: String = "", ctaLabel: String? = null, onCta: (() -> Unit)? = null) {
    val c = LocalC.current
    Column(Modifier.fillMaxWidth(), Arrangement.spacedBy(8.dp), Alignment.CenterHorizontally) {
        Tile(icon, 56.dp, 18.dp, c.chip, c.mut, 28.dp)
        Tx(title, 16.sp, 800, align = TextAlign.Center)
        if (sub.isNotEmpty()) Sm(sub, align = TextAlign.Center)
        // The call to action appears only when both the label and the callback are given.
        if (ctaLabel != null && onCta != null) Btn(ctaLabel, onCta, Modifier.padding(top = 6.dp))
    }
}

/** A tinted note: optional title, text, optional icon. */
@Composable
fun NoteBox(title: String, text: String, bg: Color = Color.Unspecified, fg: Color = Color.Unspecified, icon: String? = null) {
    val c = LocalC.current
    val f = fg.takeOrElse { c.act }
    // Falls back to the palette soft fill and accent foreground when colours are not given.
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(bg.takeOrElse { c.soft }).padding(14.dp),
        Arrangement.spacedBy(10.dp)) {
        if (icon != null) Ico(icon, 22.dp, f, 2f)
        Column(Modifier.weight(1f), Arrangement.spacedBy(2.dp)) {
            // The title uses the foreground tint, while the body stays in ink for readability.
            if (title.isNotEmpty()) Tx(title, 15.sp, 800, f)
            Tx(text, 14.sp, 500, c.ink, lineHeight = 21.sp)
        }
    }
}

/** An error message box; nothing when the message is empty. */
@Composable
fun ErrBox(msg: String) {
    // The early return means an empty message takes no space at all, so callers can place it
    // unconditionally.
    if (msg.isEmpty()) return
    val c = LocalC.current
    Tx(msg, 14.sp, 600, c.er, Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(c.erbg)
        .padding(horizontal = 14.dp, vertical = 10.dp))
}

/** A numbered step badge. */
@Composable
fun StepNum(n: Int) {
    val c = LocalC.current
    // The number is drawn white on the accent circle; wide numbers are not scaled to fit the 28dp
    // badge.
    Box(Modifier.size(28.dp).clip(CircleShape).background(c.act), Alignment.Center) { Tx("$n", 14.sp, 800, Color.White) }
}

/** Icon paths of the payments list. */
object SnIc {
    const val Card = "M3 6h18v12H3zM3 10h18M7 15h4"
    /**
     * Check and Clock are the same paths as in Ic, so both lists stay in step.
     */
    const val Check = Ic.check
    const val Clock = Ic.clock
}

/** Shapes and colours of the light panel (Material Card). */
object S {
    val panelShape = RoundedCornerShape(22.dp)
    /**
     * Container and disabled-container are white; content uses the brand text colour and disabled
     * content the subtle one.
     */
    val card = CardColors(Color.White, Brand.text, Color.White, Brand.subtle)
    val panelBorder = BorderStroke(1.dp, Color(0x1A0B1533))
}

/** A drawable image (the soft tile around it is [neumorphic]). */
@Composable
fun NeuImage(drawableRes: Int, contentDescription: String?, modifier: Modifier = Modifier, contentScale: ContentScale = ContentScale.Fit) =
    Image(painterResource(drawableRes), contentDescription, modifier, contentScale = contentScale)

/** A soft raised tile: shadow of the given alpha, rounded fill. */
fun Modifier.neumorphic(radius: Dp, color: Color, alpha: Float): Modifier {
    val shape = RoundedCornerShape(radius)
    // The shadow is applied before clip so it is drawn outside the clipped shape; the same alpha
    // tints both ambient and spot shadows.
    return shadow(6.dp, shape, ambientColor = Color.Black.copy(alpha = alpha), spotColor = Color.Black.copy(alpha = alpha))
        .clip(shape).background(color)
}

/** The assistant's speech bubble, its tail at tailDp from the left, on top when isTop. */
@Composable
fun FabBubble(width: Dp, isTop: Boolean, tailDp: Dp) {
    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // AbsoluteAlignment.Left keeps the tail offset measured from the physical left edge even in
    // right-to-left layouts.
    Column(Modifier.width(width), horizontalAlignment = AbsoluteAlignment.Left) {
        val tail = @Composable {
            // The 14dp-wide canvas is shifted back by half its width so the apex lands at tailDp;
            // with tailDp 30 the canvas spans 23 to 37dp, apex at 30.
            Canvas(Modifier.absoluteOffset(x = tailDp - 7.dp).size(14.dp, 8.dp)) { AssistantFabTail(isTop)(this) }
        }
        // With isTop the tail is emitted before the bubble and drawn with its apex at the top,
        // pointing away from the bubble below it.
        if (isTop) tail()
        // Shadow before clip keeps the shadow visible around the rounded white box.
        Box(Modifier.fillMaxWidth().shadow(6.dp, RoundedCornerShape(16.dp)).clip(RoundedCornerShape(16.dp))
            .background(Color.White).padding(horizontal = 10.dp, vertical = 8.dp), Alignment.Center) {
            // Right-to-left layouts get the Arabic wording, others the English; one line only,
            // ellipsized if too long.
            Tx(if (rtl) "محتاج مساعدة؟" else "Need help?", 14.sp, 700, Fixed.navyInk, maxLines = 1)
        }
        // Otherwise the tail follows the bubble and is drawn pointing down.
        if (!isTop) tail()
    }
}
