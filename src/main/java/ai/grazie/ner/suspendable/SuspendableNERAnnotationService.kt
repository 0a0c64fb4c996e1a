/*
 * Suspending named-entity annotation of sentences, with no language argument.
 */
package ai.grazie.ner.suspendable

import ai.grazie.ner.model.SentenceWithNERAnnotations

interface SuspendableNERAnnotationService {
    suspend fun annotate(sentences: List<String>): List<SentenceWithNERAnnotations>
}
