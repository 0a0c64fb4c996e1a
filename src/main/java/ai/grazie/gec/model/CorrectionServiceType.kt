package ai.grazie.gec.model

import kotlinx.serialization.Serializable

/**
 * The checker that proposed a correction.
 */
@Serializable
enum class CorrectionServiceType {
    SPELL,
    RULE,
    MLEC,
    STYLE
}
