package ai.grazie.tree.suspendable

import ai.grazie.nlp.langs.Language
import ai.grazie.tree.model.SentenceWithTreeDependencies

/**
 * A service that can parse tree dependencies of a text in a specific language.
 *
 * @see SuspendableMultiTreeDependencyService for a multi-language version.
 */
interface SuspendableTreeDependencyService {

  /**
   * Process multiple sentences in a suspending call.
   *
   * @see SuspendableMultiTreeDependencyService.parse
   */
  suspend fun parse(sentences: List<String>): List<SentenceWithTreeDependencies>

  /**
   * Process a sentence in a suspending call.
   *
   * @see SuspendableMultiTreeDependencyService.parse
   */
  suspend fun parse(sentence: String) = parse(listOf(sentence)).single()

  /**
   * Adapts a multi-language service to this interface by fixing the language for every call.
   */
  companion object {

    /**
     * Constructs a new instance of this interface
     * from a specified implementation of [SuspendableMultiTreeDependencyService]
     * for a [language] that this object should operate with by default.
     */
    @JvmStatic
    fun of(language: Language, multi: SuspendableMultiTreeDependencyService): SuspendableTreeDependencyService =
      object : SuspendableTreeDependencyService {
        // Only the list overload is overridden; the single-sentence default delegates here, so the
        // bound language applies to both.
        override suspend fun parse(sentences: List<String>) = multi.parse(language, sentences)
    }
  }
}
