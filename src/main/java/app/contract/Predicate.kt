/*
 * Declares a Filter whose test accepts any value, even null, and answers true or false.
 */
package app.contract

interface Predicate<T> : Filter {
    fun test(value: Any?): Boolean
}
