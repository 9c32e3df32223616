/*
 * Orders Rule values by their slot, ascending; a null argument throws NullPointerException.
 */
package net.prilalor.app2

class SlotComparator()
  : java.util.Comparator<TomatoLocal.Rule> {
    override fun compare(
        o1: TomatoLocal.Rule?,
        o2: TomatoLocal.Rule?
    ): Int = compareValues(o1!!.slot, o2!!.slot)
}
