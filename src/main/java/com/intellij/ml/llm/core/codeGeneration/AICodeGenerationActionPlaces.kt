/*
 * Holds one string constant naming the code-generation intentions popup place.
 */
package com.intellij.ml.llm.core.codeGeneration

object AICodeGenerationActionPlaces {
  const val INTENTIONS_POPUP: String = "AICodeGeneration.IntentionsPopup"
}
