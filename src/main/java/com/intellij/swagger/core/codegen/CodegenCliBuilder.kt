/*
 * Turns a saved codegen run configuration into the argument array that launches the generator jar.
 * A request factory chosen from the generator type supplies the flag names, and the fixed
 * arguments are chained onto one CliCommand. The user's generation parameters are then appended in
 * the form that the generator family accepts.
 */
package com.intellij.swagger.core.codegen

import com.intellij.swagger.core.toSystemDependentPath

fun buildGeneratorLaunchCommand(generatorPath: String): Array<String> =
  CliCommand()
    .addCommonArgument(JAR_FLAG, generatorPath.toSystemDependentPath())
    .asStringArray()

/**
 * Any configuration field left blank drops its flag entirely, because addCommonArgument skips
 * blank values.
 */
fun buildParametersFromConfiguration(configuration: SwaggerCodegenRunConfiguration, generatorPath: String): Array<String> {
  val requestFactory = guessRequestFactory(configuration.generatorType)
  return withGenerationParameters(
    CliCommand()
      .addCommonArgument(JAR_FLAG, generatorPath)
      .addSingleWordArgument(requestFactory.generateArgument())
      .addCommonArgument(requestFactory.languageFlag(), configuration.language)
      .addCommonArgument(requestFactory.specificationFlag(), configuration.specificationPath.toSystemDependentPath())
      .addCommonArgument(requestFactory.customTemplatesPathFlag(), configuration.customTemplatesPath.toSystemDependentPath())
      .addCommonArgument(requestFactory.outputFolderFlag(), configuration.generateToPath.toSystemDependentPath()),
    configuration,
    configuration.generatorType
  ).asStringArray()
}

private fun withGenerationParameters(
  command: CliCommand,
  configuration: SwaggerCodegenRunConfiguration,
  generatorType: SwCodeGeneratorType
): CliCommand {
  // A parameter whose name or value is null is dropped. For example, name null with value x is
  // omitted. Blank strings still pass this step.
  val namesToValues =
    configuration.generationParameters.mapNotNull { (it.name ?: return@mapNotNull null) to (it.value ?: return@mapNotNull null) }

  // Swagger Codegen gets one wrapped argument per pair, which skips blank values. Every other
  // type, known or not, gets a single combined properties argument.
  if (isKnownSwaggerCodegen(generatorType)) {
    namesToValues.forEach { (name, value) ->
      command.addWrappedArgument(name, value)
    }
  }
  else if (isKnownOpenapiGenerator(generatorType)) {
    command.addPropertiesArgument(namesToValues)
  }
  else {
    // unknown generator version, choosing best effort option
    command.addPropertiesArgument(namesToValues)
  }

  return command
}
