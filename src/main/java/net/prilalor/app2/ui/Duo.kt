/*
 * Holds icon artwork as pairs of SVG path strings: the first element is the main stroke and the
 * second the accent stroke, so the two parts can be drawn separately, for example in different
 * colours.
 */
package net.prilalor.app2.ui

// Icons in two strokes (main, accent).
object Duo {
    /**
     * Each string can chain several subpaths with M commands and mixes absolute and relative SVG
     * commands on one shared coordinate grid.
     */
    val usage = Pair("M4 20h16M12 17V5M17 17V9", "M7 17v-5")               // Usage
    val addGb = Pair("M3.5 6.5C3.5 4.8 6.5 3.5 10 3.5S16.5 4.8 16.5 6.5 13.5 9.5 10 9.5 3.5 8.2 3.5 6.5zM3.5 6.5v5c0 1.7 3 3 6.5 3M3.5 11.5v5c0 1.7 3 3 6.5 3M16.5 6.5V10", "M18 13.5v8M14 17.5h8") // Add GB
    val loan = Pair("M7 18.5V14a5 5 0 0 1 10 0v4.5M5 18.5h14V21H5z", "M12 3.5v2.2M4.6 6.6l1.6 1.6M19.4 6.6l-1.6 1.6M2.5 12.5h2.2M19.3 12.5h2.2M10 14a2 2 0 0 1 2-2") // Advance
    val bills = Pair("M6 3h12v18l-3-2-3 2-3-2-3 2V3z", "M9 8.5h6M9 12.5h4")  // Bills
    val topup = Pair("M4 7.5A2.5 2.5 0 0 1 6.5 5H17a2 2 0 0 1 2 2v1M4 7.5v10A2.5 2.5 0 0 0 6.5 20H18a2 2 0 0 0 2-2v-8a2 2 0 0 0-2-2H6.5A2.5 2.5 0 0 1 4 7.5z", "M16 11.5h5v4.5h-5a2.25 2.25 0 0 1 0-4.5z") // Top up
    val support = Pair("M4 14v-2a8 8 0 0 1 16 0v2M6 13h1a1 1 0 0 1 1 1v3a1 1 0 0 1-1 1H6a2 2 0 0 1-2-2v-1a2 2 0 0 1 2-2zM18 13h-1a1 1 0 0 0-1 1v3a1 1 0 0 0 1 1h1a2 2 0 0 0 2-2v-1a2 2 0 0 0-2-2z", "M18 18v.5a2.5 2.5 0 0 1-2.5 2.5H13") // Support

    // Network icons
    val router = Pair(
        Ic.router, ""
    )
    // Router: case and antenna in the main stroke, lights and Wi-Fi waves in the accent.
    val routerDuo = Pair(
        "M5 14h14a2 2 0 0 1 2 2v2a2 2 0 0 1-2 2H5a2 2 0 0 1-2-2v-2a2 2 0 0 1 2-2zM12 14v-3",
        "M7 17h.01M11 17h.01M8.8 8.3a4.5 4.5 0 0 1 6.4 0M6 5.6a8.5 8.5 0 0 1 12 0"
    )
    /**
     * As in router, the whole outline sits in the first element; routerDuo shows the same router
     * subpaths redistributed, with the small marks and arcs moved to the accent.
     */
    val pkg = Pair(Ic.box, "") // box = package
}
