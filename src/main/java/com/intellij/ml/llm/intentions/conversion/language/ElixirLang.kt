/*
 * Defines Elixir for paste conversion; of its "ex" and "exs" extensions, new files take the first,
 * "ex".
 */
package com.intellij.ml.llm.intentions.conversion.language

object ElixirLang : PasteConvertLanguage {
  override val predictionName: String = "elixir"
  override val ideaId: String = "Elixir"
  override val displayName: String = "Elixir"
  override val extensions: List<String> = listOf("ex", "exs")
  override val defaultExtension: String = extensions[0]
}
