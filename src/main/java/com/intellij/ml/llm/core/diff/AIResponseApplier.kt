package com.intellij.ml.llm.core.diff

import com.intellij.ml.llm.core.chat.parts.CodePart
import org.jetbrains.annotations.ApiStatus

/**
 * Processes the generated code, forming the final text
 * from the model code and the parts of the initial text
 * which were not affected by model generation.
 *
 * [complete] processes the finished generation,
 * because some strategies apply corrections only after the generation is over.
 */
@ApiStatus.Internal
@ApiStatus.Experimental
interface AIResponseApplier {
  /**
   * Called with all code parts received so far, not only the new ones; parts are joined with
   * newlines.
   */
  fun apply(code: List<CodePart.Code>): CharSequence

  val hasModifications: Boolean

  /**
   * Called once generation has finished and returns the final text.
   */
  fun complete(): CharSequence
}
