/*
 * Null-tolerant comparison, plus an accessor that casts the shared natural-order comparator to any
 * comparable type.
 */
package comparison

// Nulls sort before any non-null value
public fun <T : Comparable<*>> compareNullable(a: T?, b: T?): Int {
    // Returns 0 when both are null or are the same instance.
    if (a === b) return 0
    if (a == null) return -1
    if (b == null) return 1

    return (a as Comparable<T>).compareTo(b);
}

public fun <T : Comparable<T>> naturalOrder(): Comparator<T> = NaturalOrderComparator as Comparator<T>
