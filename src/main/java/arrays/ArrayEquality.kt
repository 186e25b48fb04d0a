/*
 * Element-wise equality for nullable primitive arrays, which Java can call directly through
 * @JvmStatic.
 */
package arrays

object ArrayEquality {
    @JvmStatic
    fun arrayEqualsShort(left: ShortArray?, right: ShortArray?): Boolean {
        // Two nulls are equal, and null against non-null is not; otherwise the sizes and every
        // element must match.
        return left.contentEquals(right)
    }

    @JvmStatic
    fun arrayEqualsInt(left: IntArray?, right: IntArray?): Boolean {
        return left.contentEquals(right)
    }

    @JvmStatic
    fun arrayEqualsByte(left: ByteArray?, right: ByteArray?): Boolean {
        return left.contentEquals(right)
    }

    @JvmStatic
    fun arrayEqualsLong(left: LongArray?, right: LongArray?): Boolean {
        return left.contentEquals(right)
    }
}
