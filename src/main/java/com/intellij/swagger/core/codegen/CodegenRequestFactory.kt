package com.intellij.swagger.core.codegen

/**
 * The command and flag spellings of a generator's "generate" command.
 */
interface CodegenRequestFactory {
  fun generateArgument(): String = "generate"

  fun languageFlag(): String

  fun specificationFlag(): String = "-i"

  fun customTemplatesPathFlag(): String = "-t"

  fun outputFolderFlag(): String = "-o"
}

/**
 * OpenAPI Generator names the target language a generator ("-g").
 */
object OpenapiGeneratorRequestFactory : CodegenRequestFactory {
  override fun languageFlag(): String = "-g"
}

/**
 * Swagger Codegen names it a language ("-l").
 */
object SwaggerCodegenRequestFactory : CodegenRequestFactory {
  override fun languageFlag(): String = "-l"
}

/**
 * Generators of unknown kind get OpenAPI Generator's spelling.
 */
fun guessRequestFactory(generatorType: SwCodeGeneratorType): CodegenRequestFactory =
  if (isKnownSwaggerCodegen(generatorType)) SwaggerCodegenRequestFactory else OpenapiGeneratorRequestFactory
