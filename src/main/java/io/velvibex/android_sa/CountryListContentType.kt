/*
 * Turns a per-region content-type lambda into one that takes list positions and looks them up in
 * items.
 */
package io.velvibex.android_sa

class CountryListContentType(private val contentType: Function1<Any, Any?>, private val items: List<VPNRegion>) : Function1<Int, Any?> {
    override fun invoke(position: Int): Any? {
        return contentType.invoke(this.items[position])
    }
}
