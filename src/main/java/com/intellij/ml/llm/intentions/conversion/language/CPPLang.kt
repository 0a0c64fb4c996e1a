/*
 * Defines C++ for paste conversion; its extension list includes uppercase "C" and "H", while new
 * files always use "cpp".
 */
package com.intellij.ml.llm.intentions.conversion.language

object CPPLang : PasteConvertLanguage {
  override val predictionName: String = "c++"
  override val ideaId: String = ""
  override val displayName: String = "C++"
  override val extensions: List<String> = listOf("cc", "C", "cpp", "cxx", "c++", "H", "hh", "hpp", "hxx", "h++")
  override val defaultExtension: String = "cpp"
}
