/*
 * Declares a suspending lookup of a word definition for a range of text, which may return null.
 */
package ai.grazie.def

import ai.grazie.text.TextRange

public interface SuspendableDefinitionService {
  public suspend fun define(text: String, interval: TextRange): WordDefinition?
}
