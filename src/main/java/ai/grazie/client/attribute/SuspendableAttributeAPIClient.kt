/*
 * Declares a suspending client for storing and reading typed attributes, where every single-key
 * overload wraps its key in a set or one-entry Attributes and delegates to the two abstract batch
 * methods. Implementers supply only store(attrs) and get(keys); the typed helpers narrow results
 * by casting or by typed getters.
 */
package ai.grazie.client.attribute

import ai.grazie.utils.attributes.Attributes

interface SuspendableAttributeAPIClient {
    /**
     * The cast fails with ClassCastException if the implementation returns a key of another
     * subtype.
     */
    suspend fun store(key: Attributes.Key.Long, value: Attributes.Value.Long): Attributes.Key.Long =
        storeUnsafe(key, value) as Attributes.Key.Long

    suspend fun store(key: Attributes.Key.Double, value: Attributes.Value.Double): Attributes.Key.Double =
        storeUnsafe(key, value) as Attributes.Key.Double

    suspend fun store(key: Attributes.Key.Text, value: Attributes.Value.Text): Attributes.Key.Text =
        storeUnsafe(key, value) as Attributes.Key.Text

    suspend fun store(key: Attributes.Key.Json, value: Attributes.Value.Json): Attributes.Key.Json =
        storeUnsafe(key, value) as Attributes.Key.Json

    /**
     * single() throws unless store returns exactly one key, for example when none or several come
     * back.
     */
    suspend fun storeUnsafe(key: Attributes.Key, value: Attributes.Value): Attributes.Key =
        store(Attributes(mapOf(key to value))).single()

    /**
     * Batch write that the single-key helpers delegate to; returns a set of keys.
     */
    suspend fun store(attrs: Attributes): Set<Attributes.Key>

    /**
     * Fetches a one-key batch, then reads the Long value for that key through getLong.
     */
    suspend fun get(key: Attributes.Key.Long): Attributes.Value.Long? =
        get(setOf(key)).getLong(key)

    suspend fun get(key: Attributes.Key.Double): Attributes.Value.Double? =
        get(setOf(key)).getDouble(key)

    suspend fun get(key: Attributes.Key.Text): Attributes.Value.Text? =
        get(setOf(key)).getText(key)

    suspend fun get(key: Attributes.Key.Json): Attributes.Value.Json? =
        get(setOf(key)).getJson(key)

    /**
     * Batch read that each typed get helper delegates to.
     */
    suspend fun get(keys: Set<Attributes.Key>): Attributes
}
