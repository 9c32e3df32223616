/*
 * Holds line-icon glyphs as SVG path data strings in compile-time constants on the stateless Ic
 * object, so calls need no order. Callers reference a constant directly or pass a name to byName,
 * which maps 22 names. Glyphs without a byName entry, such as call, sun or x, are reachable only
 * by direct reference. fwd and bk choose between chevL and chevR from one Boolean.
 */
package net.prilalor.app2.ui

/**
 * Shared icon library + arrow helpers: stroke-based line-icon glyphs as SVG
 * path `d` strings.
 *
 * The path strings are direction-free; arrow direction is chosen by [fwd]/[bk].
 */
object Ic {
    /**
     * Every glyph here keeps its coordinates within 0 to 24. Names missing from byName, such as
     * "cal", resolve to this glyph.
     */
    const val alert = "M12 3l10 18H2L12 3zM12 10v5M12 18h.01"
    /**
     * The arc from (6,11) to (18,11) has radius 6, half the 12-unit span, so it is an exact
     * semicircle forming the dome.
     */
    const val bell = "M6 16v-5a6 6 0 1 1 12 0v5l2 2H4l2-2zM10 21h4"
    const val box = "M3 8l9-5 9 5v8l-9 5-9-5V8zM3 8l9 5 9-5M12 13v8"
    const val cal = "M4 6h16v15H4zM4 10h16M8 3v4M16 3v4"
    const val call = "M5 4h4l2 5-2.5 1.5a11 11 0 0 0 5 5L15 13l5 2v4a1 1 0 0 1-1 1A15 15 0 0 1 4 5a1 1 0 0 1 1-1z"
    const val chart = "M4 20h16M7 16v-3M12 16V6M17 16v-6"
    const val check = "M5 12.5l4.5 4.5L19 7.5"
    /**
     * CHECK holds the same string as check, and byName maps neither name.
     */
    const val CHECK = check
    const val chevD = "M6 9l6 6 6-6"
    const val chevL = "M15 6l-6 6 6 6"
    /**
     * chevL and chevR mirror each other about x = 12: chevR runs (9,6) to (15,12) to (9,18), and
     * swapping 9 and 15 gives chevL, which is what lets fwd and bk flip arrows for right-to-left
     * layouts.
     */
    const val chevR = "M9 6l6 6-6 6"
    /**
     * SVG drops an arc whose start and end coincide, so this circle about (12,12) is two radius-9
     * arcs, (12,21) to (12,3) and back; globe, info and loan open with the same subpath.
     */
    const val clock = "M12 21a9 9 0 1 0 0-18 9 9 0 0 0 0 18zM12 7v5l3 2"
    /**
     * After a full s argument set, further numbers repeat the command, so "-2.5 2.5-5.5 2.5"
     * continues the curve without restating s.
     */
    const val coins = "M3.5 7c0-1.4 2.5-2.5 5.5-2.5s5.5 1.1 5.5 2.5-2.5 2.5-5.5 2.5S3.5 8.4 3.5 7zM3.5 7v3.5c0 1.4 2.5 2.5 5.5 2.5M14.5 7v3M3.5 10.5V14c0 1.4 2.5 2.5 5.5 2.5M9.5 14c0-1.4 2.5-2.5 5.5-2.5s5.5 1.1 5.5 2.5-2.5 2.5-5.5 2.5-5.5-1.1-5.5-2.5zM9.5 14v3.5c0 1.4 2.5 2.5 5.5 2.5s5.5-1.1 5.5-2.5V14"
    const val copy = "M9 9h10v12H9zM5 15V3h10"
    const val devices = "M4 14V6a1 1 0 0 1 1-1h10a1 1 0 0 1 1 1M2 17.5h9M15 9h5a1 1 0 0 1 1 1v9a1 1 0 0 1-1 1h-5a1 1 0 0 1-1-1v-9a1 1 0 0 1 1-1zM17.5 17h.01"
    const val ext = "M14 4h6v6M20 4l-9 9M18 14v6H4V6h6"
    const val globe = "M12 21a9 9 0 1 0 0-18 9 9 0 0 0 0 18zM3 12h18M12 3c2.5 2.5 3.5 5.5 3.5 9s-1 6.5-3.5 9c-2.5-2.5-3.5-5.5-3.5-9s1-6.5 3.5-9z"
    /**
     * Each cell is a 6-unit square with 1.5-radius corners; the first spans 4 to 10 on both axes,
     * and the others shift by 10 in x, y or both.
     */
    const val grid = "M5.5 4h3A1.5 1.5 0 0 1 10 5.5v3A1.5 1.5 0 0 1 8.5 10h-3A1.5 1.5 0 0 1 4 8.5v-3A1.5 1.5 0 0 1 5.5 4zM15.5 4h3A1.5 1.5 0 0 1 20 5.5v3a1.5 1.5 0 0 1-1.5 1.5h-3A1.5 1.5 0 0 1 14 8.5v-3A1.5 1.5 0 0 1 15.5 4zM5.5 14h3a1.5 1.5 0 0 1 1.5 1.5v3A1.5 1.5 0 0 1 8.5 20h-3A1.5 1.5 0 0 1 4 18.5v-3A1.5 1.5 0 0 1 5.5 14zM15.5 14h3a1.5 1.5 0 0 1 1.5 1.5v3a1.5 1.5 0 0 1-1.5 1.5h-3a1.5 1.5 0 0 1-1.5-1.5v-3a1.5 1.5 0 0 1 1.5-1.5z"
    const val headset = "M4 13v-1a8 8 0 0 1 16 0v1M6 12h1a1 1 0 0 1 1 1v4a1 1 0 0 1-1 1H6a2 2 0 0 1-2-2v-2a2 2 0 0 1 2-2zM18 12h-1a1 1 0 0 0-1 1v4a1 1 0 0 0 1 1h1a2 2 0 0 0 2-2v-2a2 2 0 0 0-2-2zM18 18v.5a2.5 2.5 0 0 1-2.5 2.5H13"
    const val home = "M4 10.5L12 4l8 6.5V19a1 1 0 0 1-1 1h-4v-5H9v5H5a1 1 0 0 1-1-1v-8.5z"
    /**
     * h.01 draws a segment only 0.01 long, which shows as a dot only through the stroke's line
     * cap; the path data does not set the cap.
     */
    const val info = "M12 21a9 9 0 1 0 0-18 9 9 0 0 0 0 18zM12 11v5M12 8h.01"
    const val key = "M7.5 15.5a3.5 3.5 0 1 0 0-7 3.5 3.5 0 0 0 0 7zM11 12h10M17 12v3M20 12v2"
    const val loan = "M12 21a9 9 0 1 0 0-18 9 9 0 0 0 0 18zM5.6 5.6l1.9 1.9M16.5 16.5l1.9 1.9M18.4 5.6l-1.9 1.9M7.5 16.5l-1.9 1.9M12.9 7.6l-3.4 5h2.7l-1 3.8 3.4-5h-2.7l1-3.8z"
    const val lock = "M7.5 13h9a1.5 1.5 0 0 1 1.5 1.5v5a1.5 1.5 0 0 1-1.5 1.5h-9A1.5 1.5 0 0 1 6 19.5v-5A1.5 1.5 0 0 1 7.5 13zM9 13v-1.5a3 3 0 0 1 6 0V13M12 16.5v1M7.2 6.4a6.8 6.8 0 0 1 9.6 0M4.8 4a10.2 10.2 0 0 1 14.4 0"
    const val logout = "M10 4H5v16h5M15 8l4 4-4 4M19 12H9"
    const val mail = "M4 6h16v12H4zM4 7l8 6 8-6"
    const val message = "M4 5h16v11H9l-5 4V5z"
    const val moon = "M20 14.5A8 8 0 1 1 9.5 4a6.5 6.5 0 0 0 10.5 10.5z"
    const val phone = "M7 3h10v18H7zM11 18h2"
    const val pie = "M20.5 13.5A8.5 8.5 0 1 1 10.5 3.5v10h10zM14 2.8a8 8 0 0 1 7.2 7.2H14V2.8z"
    /**
     * ".5 0 1 0 1.5-.1" is a second implicit c set; numbers starting with a dot or minus need no
     * separator.
     */
    const val plusc = "M4 6.5C4 4.8 7 3.5 10.5 3.5S17 4.8 17 6.5 14 9.5 10.5 9.5 4 8.2 4 6.5zM4 6.5v5c0 1.7 3 3 6.5 3 .5 0 1 0 1.5-.1M4 11.5v5c0 1.7 3 3 6.5 3 .3 0 .7 0 1-.1M17 6.5V10M18 14v6M15 17h6"
    const val pulse = "M2 12h4l3-7 4 14 3-7h6"
    const val rcpt = "M6 3h12v18l-3-2-3 2-3-2-3 2V3zM9 8h6M9 12h6"
    const val refresh = "M20 11a8 8 0 1 0-2.3 5.7M20 4v7h-7"
    const val renew = "M20 11a8 8 0 0 0-14.5-4M4 4v4h4M4 13a8 8 0 0 0 14.5 4M20 20v-4h-4"
    const val router = "M5 14h14a2 2 0 0 1 2 2v2a2 2 0 0 1-2 2H5a2 2 0 0 1-2-2v-2a2 2 0 0 1 2-2zM7 17h.01M11 17h.01M12 14v-3M8.8 8.3a4.5 4.5 0 0 1 6.4 0M6 5.6a8.5 8.5 0 0 1 12 0"
    const val share = "M12 15V4M8 8l4-4 4 4M5 13v6h14v-6"
    /**
     * Extra pairs after a moveto act as lineto, so "M4.9 4.9 3.5 3.5" draws a ray from (4.9,4.9)
     * to (3.5,3.5).
     */
    const val sun = "M12 4V2M12 22v-2M4.9 4.9 3.5 3.5M20.5 20.5l-1.4-1.4M4 12H2M22 12h-2M4.9 19.1l-1.4 1.4M20.5 3.5l-1.4 1.4M12 7a5 5 0 1 0 0 10a5 5 0 0 0 0-10z"
    const val trend = "M3 17l6-6 4 4 8-8M15 7h6v6"
    const val updown = "M8 20V4M4.5 7.5L8 4l3.5 3.5M16 4v16M12.5 16.5L16 20l3.5-3.5"
    const val user = "M12 12a4 4 0 1 0 0-8 4 4 0 0 0 0 8zM4 21c0-4 3.6-6 8-6s8 2 8 6"
    const val wallet = "M4 7.5A2.5 2.5 0 0 1 6.5 5H16a2 2 0 0 1 2 2v1M4 7.5A2.5 2.5 0 0 0 6.5 10H18a2 2 0 0 1 2 2v6a2 2 0 0 1-2 2H6.5A2.5 2.5 0 0 1 4 17.5v-10zM16 15h.01"
    const val wifi = "M2.5 9a14 14 0 0 1 19 0M5.5 12.5a9.5 9.5 0 0 1 13 0M8.5 16a5 5 0 0 1 7 0M12 19.5h.01"
    const val x = "M6 6l12 12M18 6L6 18"
    /**
     * The final l1-8 lands back on the start (13,2), so z adds no segment and only joins the
     * outline's ends.
     */
    const val zap = "M13 2L4 14h7l-1 8 9-12h-7l1-8z"

    /** Looks up a glyph's path by name; names not listed fall back to [alert]. */
    fun byName(n: String): String = when (n) {
        "home" -> home
        "wallet" -> wallet
        "box" -> box
        "router" -> router
        "key" -> key
        "zap" -> zap
        "bell" -> bell
        "info" -> info
        "loan" -> loan
        "lock" -> lock
        "mail" -> mail
        "rcpt" -> rcpt
        "user" -> user
        "chart" -> chart
        "clock" -> clock
        "globe" -> globe
        "plusc" -> plusc
        "renew" -> renew
        "trend" -> trend
        "headset" -> headset
        "message" -> message
        "devices" -> devices
        else -> alert
    }

    /** Forward/next arrow. Returns LTR ▶ or RTL ◀ based on [ar]. */
    fun fwd(ar: Boolean): String = if (ar) chevL else chevR

    /** Back/previous arrow. Returns LTR ◀ or RTL ▶ (mirror of [fwd]). */
    fun bk(ar: Boolean): String = if (ar) chevR else chevL
}
