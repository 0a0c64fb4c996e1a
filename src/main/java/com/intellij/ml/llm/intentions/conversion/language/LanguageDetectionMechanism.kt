package com.intellij.ml.llm.intentions.conversion.language

/**
 * Specifies which implementation we use for language detection. There are different approaches
 * that described below:
 */
internal enum class LanguageDetectionMechanism {

  /**
   * Detection with the JetEnry detector
   */
  JET_ENRY

}
