/*
 * Orders TomatoLocal rules by their slot value, ascending, using compareValues.
 */
package net.prilalor.app2

class RuleSlotComparator : Comparator<TomatoLocal.Rule> {
    override fun compare(o: TomatoLocal.Rule, other: TomatoLocal.Rule): Int = compareValues(o.slot, other.slot)
}
