/*
 * Turns one name and value into a single system property argument, so name a with value b gives
 * -Da=b.
 */
package com.intellij.swagger.core.codegen

import kotlin.sequences.Sequence
import kotlin.sequences.sequenceOf

data class WrapperCliParameter(private val parameterName: String, private val parameterValue: String) : CliParameter() {
  override fun asSequence(): Sequence<String> = sequenceOf("-D$parameterName=$parameterValue")
}
