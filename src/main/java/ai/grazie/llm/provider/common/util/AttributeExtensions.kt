/*
 * Reads a typed parameter. A missing key gives null, and JSON values are parsed with T's
 * serializer, where a value that fails to parse is a bad request. Other values pass through as
 * stored, and a result that is not of type T raises an error.
 */
package ai.grazie.llm.provider.common.util

import ai.grazie.model.cloud.exceptions.badRequest
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import kotlinx.serialization.serializer

public inline fun <reified T> Attributes.getParameter(key: Attributes.Key): T? {
    val data = this[key] ?: return null
    val value = if (data is Attributes.Value.Json) {
        JSON.Default.parseOrNull(serializer<T>(), data.value) ?: badRequest("Parameter ${key.fqdn} is not valid")
    } else {
        data.value
    }

    return when (value) {
        null -> null
        is T -> value
        else -> error("Parameter value of ${key.fqdn} is not within its bounds")
    }
}
