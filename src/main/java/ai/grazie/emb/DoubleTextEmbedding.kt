package ai.grazie.emb

import kotlinx.serialization.Serializable

/**
 * The vector a text embeds to.
 */
@Serializable
data class DoubleTextEmbedding(val values: List<Double>) {
    val dimension: Int
        get() = values.size
}
