package ai.grazie.emb

import kotlinx.serialization.Serializable

/**
 * The vector a text embeds to, in single precision.
 */
@Serializable
data class FloatTextEmbedding(val values: FloatArray) {
    val dimension: Int
        get() = values.size

    /**
     * The dot product of the two vectors, which must have the same dimension.
     */
    operator fun times(other: FloatTextEmbedding): Float {
        require(dimension == other.dimension) { "Embeddings of dimension $dimension and ${other.dimension}" }
        var sum = 0f
        for (i in values.indices) sum += values[i] * other.values[i]
        return sum
    }

    override fun equals(other: Any?): Boolean = other is FloatTextEmbedding && values.contentEquals(other.values)

    override fun hashCode(): Int = values.contentHashCode()
}
