package io.velvibex.android_sa

// Default per-item lambda for the country list: every item maps to null.
class CountryListDefaultKey : Function1<Any?, Any?> {
    /**
     * Ignores its argument; any item passed in, including null, yields null.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }

    /**
     * One shared stateless instance, so callers need not allocate their own.
     */
    companion object {
        @JvmField
        val INSTANCE = CountryListDefaultKey()
    }
}
