package ai.grazie.utils

/**
 * The elements in their order, without repeats.
 */
fun <T> Iterable<T>.toLinkedSet(): LinkedHashSet<T> = toCollection(LinkedHashSet())
