/*
 * Blocking named-entity annotation of sentences, in a language chosen on each call.
 */
package ai.grazie.ner.blocking

import ai.grazie.ner.model.SentenceWithNERAnnotations
import ai.grazie.nlp.langs.Language

interface BlockingMultiNERAnnotationService {
    fun annotate(language: Language, sentences: List<String>): List<SentenceWithNERAnnotations>
}
