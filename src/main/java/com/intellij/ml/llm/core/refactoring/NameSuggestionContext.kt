package com.intellij.ml.llm.core.refactoring

/**
 * What the rename prompt is built from: the code around the element with its name replaced by
 * [placeHolder], the original name, its kind, and the naming convention when the language names one.
 */
data class NameSuggestionContext(
  val placeHolder: String,
  val originalName: String,
  val objectType: ObjectType,
  val snippetContext: String?,
  val namingConvention: String? = null,
)
