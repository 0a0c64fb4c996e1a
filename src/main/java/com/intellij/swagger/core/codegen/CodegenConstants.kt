/*
 * Holds shared flags and defaults for building generator command lines. It also has predicates
 * that sort generator types into the Swagger Codegen and OpenAPI Generator families.
 */
package com.intellij.swagger.core.codegen

import com.intellij.openapi.util.NlsSafe

@NlsSafe
const val DEFAULT_GENERATION_LANGUAGE = "java"

const val GENERATED_CODE_FOLDER = "gen/"

const val JAR_FLAG = "-jar"

const val ARGUMENT_PREFIX = "-D"

const val PROPERTIES_ARGUMENT = "additional-properties"


fun isKnownOpenapiGenerator(type: SwCodeGeneratorType) =
  type == SwCodeGeneratorType.OPENAPI_GENERATOR_V4 ||
  type == SwCodeGeneratorType.OPENAPI_GENERATOR_V5 ||
  type == SwCodeGeneratorType.OPENAPI_GENERATOR_V6


fun isKnownSwaggerCodegen(type: SwCodeGeneratorType) =
  type == SwCodeGeneratorType.SWAGGER_CODEGEN_V2 ||
  type == SwCodeGeneratorType.SWAGGER_CODEGEN_V3
