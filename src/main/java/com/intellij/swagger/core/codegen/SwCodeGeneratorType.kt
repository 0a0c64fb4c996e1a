/*
 * Lists the bundled code generators that the run configuration can use. Each entry pairs a
 * localized display name with the download location of its command-line jar and a string
 * identifier. Combo box items store that identifier, and asGeneratorType and the codegen metadata
 * lookup use it to find the generator again.
 */
package com.intellij.swagger.core.codegen

import com.intellij.swagger.core.SwaggerBundle

import org.jetbrains.annotations.Nls

/**
 * Available code generators.
 */
enum class SwCodeGeneratorType(@Nls val presentableName: String, val url: String, val uniqueId: String) {
  /**
   * Declaration order is the order in which knownGenerators fills the combo box, and
   * defaultGeneratorType picks this entry.
   */
  OPENAPI_GENERATOR_V6(SwaggerBundle.message("run.configuration.bundled.openapi.generator", "6"),
                       "https://repo1.maven.org/maven2/org/openapitools/openapi-generator-cli/6.2.0/openapi-generator-cli-6.2.0.jar",
                       "OpenAPIGenerator6"),

  OPENAPI_GENERATOR_V5(SwaggerBundle.message("run.configuration.bundled.openapi.generator", "5"),
                       "https://repo1.maven.org/maven2/org/openapitools/openapi-generator-cli/5.0.0/openapi-generator-cli-5.0.0.jar",
                       "OpenAPIGenerator5"),

  OPENAPI_GENERATOR_V4(SwaggerBundle.message("run.configuration.bundled.openapi.generator", "4"),
                       "https://repo1.maven.org/maven2/org/openapitools/openapi-generator-cli/4.3.1/openapi-generator-cli-4.3.1.jar",
                       "OpenAPIGenerator4"),

  SWAGGER_CODEGEN_V3(SwaggerBundle.message("run.configuration.bundled.swagger.codegen", "3"),
                     "https://repo1.maven.org/maven2/io/swagger/codegen/v3/swagger-codegen-cli/3.0.3/swagger-codegen-cli-3.0.3.jar",
                     "SwaggerCodegen3"),

  /**
   * Identifiers must stay distinct, because asGeneratorType returns the first entry whose
   * identifier matches.
   */
  SWAGGER_CODEGEN_V2(SwaggerBundle.message("run.configuration.bundled.swagger.codegen", "2"),
                     "https://repo1.maven.org/maven2/io/swagger/swagger-codegen-cli/2.4.12/swagger-codegen-cli-2.4.12.jar",
                     "SwaggerCodegen2")
}
