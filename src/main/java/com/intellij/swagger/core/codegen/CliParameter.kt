package com.intellij.swagger.core.codegen

/**
 * One argument of a generator's command line, as the words it adds; [flagName] is its flag where it has one.
 */
abstract class CliParameter(val flagName: String? = null) {
  abstract fun asSequence(): Sequence<String>
}

/**
 * A flag followed by its value, e.g. "-i" "api.yaml".
 */
data class CommonCliParameter(private val flag: String, private val value: String) : CliParameter(flag) {
  override fun asSequence(): Sequence<String> = sequenceOf(flag, value)
}
