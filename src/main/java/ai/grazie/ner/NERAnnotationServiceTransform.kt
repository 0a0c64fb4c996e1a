/*
 * Adapts suspend-based NER annotation services to blocking interfaces by running each suspend call
 * inside runBlocking on a chosen coroutine context, defaulting to Dispatchers.Default.
 * Multi-language services either stay multi-language, taking the language on every call, or get a
 * fixed language and become single-language blocking services. Each returned object only captures
 * its arguments, so the wrappers keep no shared state.
 */
package ai.grazie.ner

import ai.grazie.ner.blocking.BlockingMultiNERAnnotationService
import ai.grazie.ner.blocking.BlockingNERAnnotationService
import ai.grazie.ner.model.SentenceWithNERAnnotations
import ai.grazie.ner.suspendable.SuspendableMultiNERAnnotationService
import ai.grazie.ner.suspendable.SuspendableNERAnnotationService
import ai.grazie.nlp.langs.Language
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

public object NERAnnotationServiceTransform {

    @JvmStatic
    public fun blocking(service: SuspendableNERAnnotationService): BlockingNERAnnotationService {
        // Without a given context, the suspend work is dispatched to the Default pool while the
        // calling thread waits for it.
        return blocking(service, context = Dispatchers.Default)
    }

    @JvmStatic
    public fun blocking(service: SuspendableNERAnnotationService, context: CoroutineContext): BlockingNERAnnotationService {
        return object : BlockingNERAnnotationService {
            override fun annotate(sentences: List<String>): List<SentenceWithNERAnnotations> {
                // runBlocking blocks the caller until service.annotate completes, then returns its
                // list unchanged; anything the service throws is rethrown here to the blocking
                // caller.
                return runBlocking(context) { service.annotate(sentences) }
            }
        }
    }

    @JvmStatic
    public fun blocking(service: SuspendableMultiNERAnnotationService): BlockingMultiNERAnnotationService {
        return blocking(service, context = Dispatchers.Default)
    }

    @JvmStatic
    public fun blocking(
        service: SuspendableMultiNERAnnotationService,
        context: CoroutineContext
    ): BlockingMultiNERAnnotationService {
        return object : BlockingMultiNERAnnotationService {
            override fun annotate(language: Language, sentences: List<String>): List<SentenceWithNERAnnotations> {
                // The language comes with each call and is forwarded unchanged.
                return runBlocking(context) { service.annotate(language, sentences) }
            }
        }
    }

    @JvmStatic
    public fun blocking(
        language: Language,
        service: SuspendableMultiNERAnnotationService
    ): BlockingNERAnnotationService {
        return blocking(language, service, context = Dispatchers.Default)
    }

    @JvmStatic
    public fun blocking(
        language: Language,
        service: SuspendableMultiNERAnnotationService,
        context: CoroutineContext
    ): BlockingNERAnnotationService {
        return object : BlockingNERAnnotationService {
            override fun annotate(sentences: List<String>): List<SentenceWithNERAnnotations> {
                // The language is captured once when the wrapper is built, so every call on this
                // object annotates in that same language.
                return runBlocking(context) { service.annotate(language, sentences) }
            }
        }
    }

    @JvmStatic
    public fun blocking(
        service: SuspendableMultiNERAnnotationService,
        language: Language
    ): BlockingNERAnnotationService {
        // Only the parameter order differs from the language-first overload; both build a wrapper
        // that calls service.annotate(language, sentences).
        return blocking(service, language, context = Dispatchers.Default)
    }

    @JvmStatic
    public fun blocking(
        service: SuspendableMultiNERAnnotationService,
        language: Language,
        context: CoroutineContext
    ): BlockingNERAnnotationService {
        return object : BlockingNERAnnotationService {
            override fun annotate(sentences: List<String>): List<SentenceWithNERAnnotations> {
                return runBlocking(context) { service.annotate(language, sentences) }
            }
        }
    }
}
