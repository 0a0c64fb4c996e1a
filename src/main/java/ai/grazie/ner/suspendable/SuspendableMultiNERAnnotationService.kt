/*
 * Suspending named-entity annotation of sentences, with the language passed on each call.
 */
package ai.grazie.ner.suspendable

import ai.grazie.ner.model.SentenceWithNERAnnotations
import ai.grazie.nlp.langs.Language

interface SuspendableMultiNERAnnotationService {
    suspend fun annotate(language: Language, sentences: List<String>): List<SentenceWithNERAnnotations>
}
