package ai.grazie.nlp.encoder

/**
 * Encodes a text to the ids of its byte-pair tokens.
 */
interface TiktokenEncoder {
    fun encodeAsIds(text: String): List<Int>
}
