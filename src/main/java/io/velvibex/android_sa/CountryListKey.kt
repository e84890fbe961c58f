/*
 * Turns a per-region key lambda into one that takes list positions and indexes into items.
 */
package io.velvibex.android_sa

class CountryListKey(private val key: Function1<Any, Any?>, private val items: List<VPNRegion>) : Function1<Int, Any?> {
    override fun invoke(position: Int): Any? {
        return key.invoke(this.items[position])
    }
}
