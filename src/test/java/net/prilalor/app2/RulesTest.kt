/*
 * Plain JUnit tests, with no Robolectric, of the pure helpers that the jobs use: operation kinds,
 * digit mapping, lenient JSON reads and text formatting, each checked with fixed inputs and
 * outputs.
 */
package net.prilalor.app2

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The small rules the jobs rest on: operation kinds, digits, JSON reads and formatting. */
class RulesTest {
    /**
     * The number after adv_ decides the kind: 14 gives renew, 6 gives advance, and an unknown
     * suffix gives other.
     */
    @Test fun opKindTakesTheFirstMatchingKind() {
        assertEquals("renew", opKind("adv_renew"))
        assertEquals("renew", opKind("adv_14"))
        assertEquals("advance", opKind("adv_6"))
        assertEquals("quota", opKind("adv_quota"))
        assertEquals("topup", opKind("adv_topup"))
        assertEquals("topup", opKind("deposit"))
        assertEquals("refund", opKind("adv_reversed"))
        assertEquals("other", opKind("adv_manual"))
    }

    @Test fun westDigitsMapsArabicIndicDigitsOnly() {
        // Only the Arabic-Indic digits change; the space, the letter and the minus stay as they
        // are.
        assertEquals("0123456789 x-5", westDigits("٠١٢٣٤٥٦٧٨٩ x-٥"))
    }

    /**
     * num parses numeric strings, reads true as 1 and falls back to the default when parsing
     * fails. truthy is false for 0 and "" but true for an object. objs skips the bare 3, and strs
     * drops empty strings.
     */
    @Test fun jsonReadsForgiveTypesAndMissingKeys() {
        val o = JSONObject("""{"n":"2.5","b":true,"z":0,"s":"","bad":"abc","nil":null,
            "o":{"a":1},"list":[{"a":1},3,{"a":2}],"names":["x","","y"]}""")
        assertEquals(2.5, o.num("n"), 0.0)
        assertEquals(1.0, o.num("b"), 0.0)
        assertEquals(7.0, o.num("bad", 7.0), 0.0)
        assertNull(o.numOrNull("bad"))
        assertNull(o.numOrNull("nil"))
        assertEquals("", o.str("nil"))
        assertTrue(o.truthy("b"))
        assertFalse(o.truthy("z"))
        assertFalse(o.truthy("s"))
        assertTrue(o.truthy("o"))
        assertEquals(2, o.objs("list").size)
        assertEquals(listOf("x", "y"), o.strs("names"))
        assertEquals(1.0, num(obj(o, "o"), "a"), 0.0)
        assertEquals("", str(null, "a"))
    }

    /**
     * gbv divides by 1024 (1536 gives 1.5), size takes bytes, and price shows decimals only when
     * there is a fraction. dayDiff counts 3 days across the month end. hms drops the leftover 5
     * seconds, and leftTxt turns 90 minutes into 2 h.
     */
    @Test fun formatsAmountsSizesAndDates() {
        assertEquals("1.5", gbv(1536.0))
        assertEquals("150", gbv(150.0 * 1024))
        assertEquals("1,234.50", price(1234.5))
        assertEquals("1,234", price(1234.0))
        assertEquals("2 MB", size(2.0 * 1048576))
        assertEquals(3, dayDiff("2026-01-30", "2026-02-02"))
        val en = Fmt(false)
        assertEquals("1h 2m", en.hms(3725.0))
        assertEquals("2 days", en.advTxt(48.0))
        assertEquals("2 h left", en.leftTxt(90.0))
        assertEquals("ended 3 days ago", en.leftTxt(-3 * 1440.0))
        assertEquals("May 1, 2024, 14:30", en.fdt("2024-05-01T14:30:00"))
        assertEquals("يومين", Fmt(true).nDays(2))
    }
}
