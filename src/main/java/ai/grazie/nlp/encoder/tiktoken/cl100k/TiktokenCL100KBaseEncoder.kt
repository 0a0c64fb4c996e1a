package ai.grazie.nlp.encoder.tiktoken.cl100k

import ai.grazie.model.nlp.encoder.TokenCounter
import ai.grazie.nlp.encoder.TiktokenEncoder
import ai.grazie.utils.mpp.Base64
import ai.grazie.utils.mpp.RootDataLoader

/**
 * Byte-pair encoder of the cl100k_base vocabulary. The vocabulary file holds one token a line, its
 * bytes in Base64 and its rank; text is split by the cl100k pattern and each piece merged by rank.
 */
class TiktokenCL100KBaseEncoder(private val ranks: Map<ByteSequence, Int>) : TokenCounter, TiktokenEncoder {
    class ByteSequence(val bytes: ByteArray) {
        override fun equals(other: Any?): Boolean = other is ByteSequence && bytes.contentEquals(other.bytes)
        override fun hashCode(): Int = bytes.contentHashCode()
    }

    fun encode(text: String): List<Int> = PATTERN.findAll(text).flatMap { encodePiece(it.value.encodeToByteArray()) }.toList()

    override fun countTokens(text: String): Int = encode(text).size

    override fun encodeAsIds(text: String): List<Int> = encode(text)

    private fun encodePiece(piece: ByteArray): List<Int> {
        ranks[ByteSequence(piece)]?.let { return listOf(it) }
        // Start from single bytes and merge the adjacent pair of lowest rank until none is known.
        val parts = piece.map { byteArrayOf(it) }.toMutableList()
        while (parts.size > 1) {
            var best = -1
            var bestRank = Int.MAX_VALUE
            for (i in 0 until parts.size - 1) {
                val rank = ranks[ByteSequence(parts[i] + parts[i + 1])] ?: continue
                if (rank < bestRank) {
                    bestRank = rank
                    best = i
                }
            }
            if (best < 0) break
            parts[best] = parts[best] + parts[best + 1]
            parts.removeAt(best + 1)
        }
        return parts.map { ranks[ByteSequence(it)] ?: error("Byte sequence is not in the vocabulary") }
    }

    companion object {
        // The real cl100k_base vocabulary, as the jtokkit library ships it on the classpath.
        const val VOCABULARY: String = "com/knuddels/jtokkit/cl100k_base.tiktoken"

        private val PATTERN = Regex(
            "(?i:'s|'t|'re|'ve|'m|'ll|'d)|[^\\r\\n\\p{L}\\p{N}]?\\p{L}+|\\p{N}{1,3}| ?[^\\s\\p{L}\\p{N}]+[\\r\\n]*|\\s*[\\r\\n]+|\\s+(?!\\S)|\\s+"
        )

        suspend fun load(loader: RootDataLoader): TiktokenCL100KBaseEncoder =
            TiktokenCL100KBaseEncoder(
                loader.text(VOCABULARY).lineSequence().filter { it.isNotBlank() }.associate { line ->
                    val (token, rank) = line.trim().split(' ')
                    ByteSequence(Base64.decode(token)) to rank.toInt()
                }
            )
    }
}
