package ai.grazie.ner.model

import ai.grazie.text.TextRange
import kotlinx.serialization.Serializable

/**
 * A sentence and the named entities found in it.
 */
@Serializable
data class SentenceWithNERAnnotations(val text: String, val annotations: List<Annotation>) {
    /**
     * The entity of kind [type], e.g. "PERSON", at [range] of the sentence.
     */
    @Serializable
    data class Annotation(val range: TextRange, val type: String)
}
