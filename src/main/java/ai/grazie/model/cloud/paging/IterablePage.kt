/*
 * Holds a page size and an exclusive start key, which is null on the first page; map converts the
 * key and keeps the size.
 */
package ai.grazie.model.cloud.paging

import kotlinx.serialization.Serializable

@Serializable
data class IterablePage<T: Any>(
    val startExclusive: T?,
    val size: Int
) {
    companion object {
        fun <T: Any> start(size: Int) = IterablePage<T>(null, size)
    }

    fun <E: Any> map(transform: (T) -> E) = IterablePage(startExclusive?.let(transform), size)
}
