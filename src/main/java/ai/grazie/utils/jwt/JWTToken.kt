/*
 * Reads claims from a JWT. The constructor Base64-decodes the middle dot-separated segment and
 * parses it once as JSON. The getters then look up named claims in that object and return null
 * when a claim is missing or has the wrong primitive kind.
 */
package ai.grazie.utils.jwt

import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.Base64
import ai.grazie.utils.mpp.UUID
import ai.grazie.utils.mpp.decodeToUTF
import ai.grazie.utils.mpp.time.Timestamp
import ai.grazie.utils.mpp.time.toTimestamp

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

class JWTToken(token: String) {
    private val payload: String
    private val parsed: JsonElement

    init {
        // A token with no dot throws IndexOutOfBoundsException here; for "a.b.c" the payload
        // segment is "b".
        val center = token.split(".")[1]
        payload = Base64.decodeToUTF(center)
        parsed = JSON.Default.json.parseToJsonElement(payload)
    }

    fun getUUID(name: String): UUID? =
        parsed.jsonObject[name]?.jsonPrimitive?.contentOrNull?.let { UUID.ofText(it) }

    fun getText(name: String): String? =
        parsed.jsonObject[name]?.jsonPrimitive?.contentOrNull

    /**
     * exp is multiplied by 1000 before conversion, so 1700 becomes 1700000; a missing exp throws
     * NullPointerException.
     */
    fun getExpiration(): Timestamp = parsed.jsonObject["exp"]!!.jsonPrimitive.long.times(1000).toTimestamp()

    /**
     * Unlike getExpiration, the number is converted unscaled, and non-numeric values give null.
     */
    fun getTimestamp(name: String): Timestamp? =
        parsed.jsonObject[name]?.jsonPrimitive?.longOrNull?.toTimestamp()
}
