package app.coroutines

/**
 * A unique marker object; [symbol] only names it in toString.
 */
internal class Symbol(@JvmField val symbol: String) {
    override fun toString(): String = "<$symbol>"
}
