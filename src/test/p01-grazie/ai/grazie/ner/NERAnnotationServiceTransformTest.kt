/*
 * Checks that NERAnnotationServiceTransform.blocking turns a suspendable NER service into one that
 * callers use without a coroutine and that returns the wrapped service's result. A shared fake
 * multi-language service suspends briefly, then tags the first word of each sentence with the
 * language's ISO code, so each assertion can tell which language reached it. The test covers the
 * language-bound overload in both argument orders, the overload that takes the language on each
 * call, and a wrapped single-language suspendable service.
 */
package ai.grazie.ner

import ai.grazie.ner.model.SentenceWithNERAnnotations
import ai.grazie.ner.suspendable.SuspendableMultiNERAnnotationService
import ai.grazie.ner.suspendable.SuspendableNERAnnotationService
import ai.grazie.nlp.langs.Language
import ai.grazie.text.TextRange
import kotlinx.coroutines.delay
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class NERAnnotationServiceTransformTest {
    /** Marks the first word of each sentence as an entity of the language's code. */
    private val multi = object : SuspendableMultiNERAnnotationService {
        override suspend fun annotate(language: Language, sentences: List<String>): List<SentenceWithNERAnnotations> {
            // Delaying makes the fake really suspend, so each blocking wrapper has to wait for a
            // resumed coroutine rather than get an immediate return.
            delay(1)
            // The entity range ends at the first space: for "Bob reads", indexOf(' ') is 3, giving
            // TextRange(0, 3).
            return sentences.map { SentenceWithNERAnnotations(it, listOf(SentenceWithNERAnnotations.Annotation(TextRange(0, it.indexOf(' ')), language.iso))) }
        }
    }

    @Test
    fun `blocking services answer on the calling thread with the suspendable service's result`() {
        val german = NERAnnotationServiceTransform.blocking(Language.GERMAN, multi)
        assertEquals("de", german.annotate(listOf("Anna liest")).single().annotations.single().type)

        val reversed = NERAnnotationServiceTransform.blocking(multi, Language.FRENCH)
        assertEquals("fr", reversed.annotate(listOf("Paul lit")).single().annotations.single().type)

        val any = NERAnnotationServiceTransform.blocking(multi)
        assertEquals(TextRange(0, 3), any.annotate(Language.ENGLISH, listOf("Bob reads")).single().annotations.single().range)

        val single = object : SuspendableNERAnnotationService {
            override suspend fun annotate(sentences: List<String>) = multi.annotate(Language.ENGLISH, sentences)
        }
        // The wrapper gives back one annotated sentence per input sentence, so two in gives two
        // out.
        assertEquals(2, NERAnnotationServiceTransform.blocking(single).annotate(listOf("A b", "C d")).size)
    }
}
