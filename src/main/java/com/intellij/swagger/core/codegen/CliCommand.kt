/*
 * Collects command-line parameters in call order through chainable add methods. It then flattens
 * each parameter's own token sequence into one string array. Single-word, common and wrapped
 * arguments are skipped when their checked string is blank, while the properties argument is
 * always added.
 */
package com.intellij.swagger.core.codegen

import kotlin.Pair

class CliCommand {
  private val myCliParameters = mutableListOf<CliParameter>()

  /**
   * Here the name itself is the checked string, since this parameter kind has no separate value.
   */
  fun addSingleWordArgument(parameterName: String): CliCommand =
    addOptionIfNotBlank(parameterName) { SingleWordParameter(it) }

  fun addCommonArgument(parameterName: String, parameterValue: String): CliCommand =
    addOptionIfNotBlank(parameterValue) { CommonCliParameter(parameterName, it) }

  fun addWrappedArgument(parameterName: String, parameterValue: String): CliCommand =
    addOptionIfNotBlank(parameterValue) { WrapperCliParameter(parameterName, it) }

  fun addPropertiesArgument(namesToValues: Collection<Pair<String, String>>): CliCommand {
    myCliParameters.add(PropertiesContainerParameter(namesToValues.toSet()))
    return this
  }

  private fun addOptionIfNotBlank(parameterValue: String, parameterCreator: (String) -> CliParameter): CliCommand {
    if (parameterValue.isNotBlank()) {
      myCliParameters.add(parameterCreator(parameterValue))
    }
    return this
  }

  /**
   * Tokens keep the order in which their parameters were added.
   */
  fun asStringArray(): Array<String> {
    return myCliParameters
      .asSequence()
      .flatMap { it.asSequence() }
      .toList()
      .toTypedArray()
  }
}
