/*
 * Defines CoffeeScript for paste conversion, with platform ID "CoffeeScript" and the single
 * extension "coffee", which is also the default.
 */
package com.intellij.ml.llm.intentions.conversion.language

object CoffeeScriptLang : PasteConvertLanguage {
  override val predictionName: String = "coffeescript"
  override val ideaId: String = "CoffeeScript"
  override val displayName: String = "CoffeeScript"
  override val extensions: List<String> = listOf("coffee")
  override val defaultExtension: String = extensions[0]
}
