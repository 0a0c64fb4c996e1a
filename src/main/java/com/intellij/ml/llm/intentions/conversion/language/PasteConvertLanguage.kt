package com.intellij.ml.llm.intentions.conversion.language

/**
 * Sealed, so all implementations must live in this module and package, and a when over them can be
 * exhaustive.
 */
sealed interface PasteConvertLanguage {
  /**
   * The name of the language used in the DL models
   */
  val predictionName: String

  /**
   * The ID of the Language in JetBrains Platform (e.g. "kotlin")
   */
  val ideaId: String

  /**
   * The name of the language that is visually presented to the user (e.g. "C#" instead of "csharp")
   */
  val displayName: String

  /**
   * Possible file extensions for this language
   */
  val extensions: List<String>

  /**
   * When a new file is created with contents in this language, this extension is used
   */
  val defaultExtension: String
}
