package ai.grazie.tree.suspendable

import ai.grazie.nlp.langs.Language
import ai.grazie.tree.model.SentenceWithTreeDependencies

/**
 * A service that can parse tree dependencies of one or more languages.
 *
 * @see SuspendableTreeDependencyService for a single-language version.
 */
interface SuspendableMultiTreeDependencyService {
  /**
   * Process multiple sentences in a suspending call.
   */
  suspend fun parse(language: Language, sentences: List<String>): List<SentenceWithTreeDependencies>

  /**
   * Process a sentence in a suspending call.
   *
   * See [SuspendableTreeDependencyService.parse] for a language-bound version.
   */
  suspend fun parse(language: Language, sentence: String) = parse(language, listOf(sentence)).single()
}
