/*
 * Blocking named-entity annotation of sentences, with no language passed per call.
 */
package ai.grazie.ner.blocking

import ai.grazie.ner.model.SentenceWithNERAnnotations

interface BlockingNERAnnotationService {
    fun annotate(sentences: List<String>): List<SentenceWithNERAnnotations>
}
