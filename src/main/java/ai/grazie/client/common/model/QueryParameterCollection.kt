/*
 * Maps each query key to a list of values; set replaces a key's list, and add appends to it,
 * creating the list on first use.
 */
package ai.grazie.client.common.model

class QueryParameterCollection {
    companion object {
        fun empty(): QueryParameterCollection = QueryParameterCollection()
    }

    private val values: HashMap<String, MutableList<String>> = HashMap()

    fun set(key: String, values: Array<String>) {
        this.values[key] = values.toMutableList()
    }

    fun add(key: String, value: String) {
        this.values.getOrPut(key) { mutableListOf() }.add(value)
    }

    fun remove(key: String) {
        this.values.remove(key)
    }

    /**
     * By default keys are matched ignoring case and the first hit is taken; if both "Id" and "id"
     * are stored, HashMap order decides which list is returned.
     */
    fun get(key: String, caseSensitive: Boolean = false): Array<String>? {
        if (!caseSensitive) {
            return this.values.entries.firstOrNull {
                it.key.lowercase() == key.lowercase()
            }?.value?.toTypedArray<String>()
        }

        return this.values[key]?.toTypedArray<String>()
    }

    val keys: Array<String>
        get() = values.keys.toTypedArray()
}
