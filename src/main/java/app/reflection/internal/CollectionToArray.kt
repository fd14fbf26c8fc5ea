/*
 * Copies a collection's elements into arrays, taking size as a first guess rather than a fact.
 * Each function allocates from size, then keeps reading the iterator: it grows the array when it
 * fills early and trims it when the iterator ends sooner. The typed variant reuses the caller's
 * array when it is large enough.
 */
package app.reflection.internal

private val EMPTY = emptyArray<Any?>()

internal fun Collection<*>.toArray(): Array<Any?> {
    if (size == 0) return EMPTY
    val iterator = iterator()
    if (!iterator.hasNext()) return EMPTY
    var result = arrayOfNulls<Any?>(size)
    var inserted = 0
    while (true) {
        result[inserted++] = iterator.next()
        if (inserted >= result.size) {
            if (!iterator.hasNext()) return result
            // This grows the array by about half: with 4 inserted, (4*3+1) ushr 1 = 6. If
            // inserted*3 overflows, ushr keeps the value non-negative, and the check below caps it
            // near Int.MAX_VALUE.
            var newSize = (inserted * 3 + 1).ushr(1)
            if (newSize <= inserted) {
                // overflow
                if (inserted >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else {
            // The iterator gave fewer elements than size, so the array is cut to the count
            // actually read.
            if (!iterator.hasNext()) return result.copyOf(inserted)
        }
    }
}

internal fun <T> Collection<*>.toArray(array: Array<T>?): Array<T> {
    if (array == null) throw NullPointerException()

    val size = size
    if (size == 0) {
        return array.apply { if (isNotEmpty()) this[0] = null as T }
    }
    val iterator = iterator()
    if (!iterator.hasNext()) return array.apply { if (isNotEmpty()) this[0] = null as T }

    // A new array of the caller's component type is made only when the given one is shorter than
    // size.
    var result = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<T>
    var inserted = 0
    while (true) {
        result[inserted++] = iterator.next() as T
        if (inserted >= result.size) {
            if (!iterator.hasNext()) return result
            var newSize = (inserted * 3 + 1).ushr(1)
            if (newSize <= inserted) {
                // overflow
                if (inserted >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize) as Array<T>
        } else {
            if (!iterator.hasNext()) {
                // When the caller's array was filled in place, the slot just after the last
                // element is set to null to mark the end.
                return if (result === array) {
                    array.apply { this[inserted] = null as T }
                } else
                    result.copyOf(inserted) as Array<T>
            }
        }
    }
}
