/*
 * Holds a half-open character span of a string and cuts it out.
 */
package ai.grazie.text

import kotlinx.serialization.Serializable

/**
 * Characters [start] to [endExclusive] of a text.
 */
@Serializable
data class TextRange(val start: Int, val endExclusive: Int) {
    init {
        // Start 3 with end 3 passes with length 0; start 4 with end 2, or a negative start,
        // throws.
        require(start in 0..endExclusive) { "Invalid range: $start..$endExclusive" }
    }

    val length: Int
        get() = endExclusive - start

    fun substring(text: String): String = text.substring(start, endExclusive)
}
