package com.intellij.swagger.core.codegen

import kotlin.sequences.Sequence
import kotlin.sequences.sequenceOf

/**
 * Parameter which is just a single word.
 */
data class SingleWordParameter(
  private val parameterName: String,
) : CliParameter(null) {
  /**
   * Emits exactly one token, the name itself, with no value following it.
   */
  override fun asSequence(): Sequence<String> = sequenceOf(parameterName)
}
