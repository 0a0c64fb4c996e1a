/*
 * Defines C# for paste conversion, matching .cs and .csx files and creating new files as .cs.
 */
package com.intellij.ml.llm.intentions.conversion.language

object CSharpLang : PasteConvertLanguage {
  override val predictionName: String = "c#"
  override val ideaId: String = ""
  override val displayName: String = "C#"
  override val extensions: List<String> = listOf("cs", "csx")
  override val defaultExtension: String = "cs"
}
