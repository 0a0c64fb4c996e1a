package ai.grazie.gec.model

import ai.grazie.text.TextRange
import kotlinx.serialization.Serializable

/**
 * A proposed change of the text in [range] to one of [replacements].
 */
@Serializable
data class Correction(val range: TextRange, val replacements: List<String>, val service: CorrectionServiceType)
