package ai.grazie.client.common.model

/**
 * Request or response headers; a name may carry several values, kept in the order added.
 */
class HeaderCollection {
    companion object {
        fun empty(): HeaderCollection = HeaderCollection()
    }

    private val values: LinkedHashMap<String, MutableList<String>> = LinkedHashMap()

    fun set(key: String, values: List<String>) {
        this.values.keys.removeAll { it.equals(key, ignoreCase = true) }
        this.values[key] = values.toMutableList()
    }

    fun add(key: String, value: String) {
        this.values.getOrPut(key) { mutableListOf() }.add(value)
    }

    /**
     * Header names are matched ignoring case, as HTTP does.
     */
    fun get(key: String): List<String>? = values.entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value?.toList()

    val keys: Set<String>
        get() = values.keys.toSet()
}

fun HeaderCollection.Companion.of(vararg headers: Pair<String, List<String>>): HeaderCollection =
    empty().apply { headers.forEach { (key, values) -> set(key, values) } }

fun HeaderCollection.toMap(): Map<String, List<String>> = keys.associateWith { get(it)!! }
