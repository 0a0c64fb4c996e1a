/*
 * Validates a codegen run configuration by throwing a runtime configuration exception on the first
 * problem found, so later checks do not run. The checks go in a fixed order: JDK, specification
 * file, specification version against generator, then language and property names against
 * generator metadata. The version mismatch is thrown as a warning, while the others are errors.
 * Metadata-based checks are skipped when no metadata is registered for the generator's id.
 */
package com.intellij.swagger.core.codegen

import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.configurations.RuntimeConfigurationWarning
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.codegen.completion.SwaggerCodegenMetaProvider
import com.intellij.swagger.core.detectSpecificationType

import java.io.File

fun checkSwaggerCodegenRunConfiguration(configuration: SwaggerCodegenRunConfiguration) {
  checkJre(configuration)
  checkSpecificationPath(configuration.specificationPath)
  checkVersionConforms(configuration)
  checkLanguageSupportedByGenerator(configuration)
  checkPropertiesSupportedByGenerator(configuration)
}

private fun checkVersionConforms(configuration: SwaggerCodegenRunConfiguration) {
  // Only Swagger Codegen v2 is checked, and an OpenAPI 3 specification throws the warning. A file
  // the virtual file system cannot find just returns here, since checkSpecificationPath already
  // ran first.
  if (configuration.generatorType != SwCodeGeneratorType.SWAGGER_CODEGEN_V2) return
  val file = VfsUtil.findFileByIoFile(File(configuration.specificationPath), false) ?: return
  val project = configuration.project
  val specificationType = file.detectSpecificationType(project)
  val conforms = specificationType !is SwSpecificationType.OPENAPI_3
  if (!conforms) {
    throw RuntimeConfigurationWarning(SwaggerBundle.message("run.configuration.codegen.validation.generator.doesnt.conform"))
  }
}

private fun checkSpecificationPath(text: String) {
  checkFileExists(text, SwaggerBundle.message("run.configuration.codegen.specification.path"))
}

private fun checkJre(configuration: SwaggerCodegenRunConfiguration) {
  val jdkPath = findJdkPathByShortName(configuration.jdkPath)
  // A blank result from the short-name lookup and a path missing on disk both count as no JDK.
  if (jdkPath.isBlank() || !File(jdkPath).exists()) {
    throw RuntimeConfigurationError(SwaggerBundle.message("run.configuration.codegen.validation.no.jdk"))
  }
}

private fun checkTextIsNotEmpty(text: String, fieldName: String) {
  if (text.isBlank()) {
    throw RuntimeConfigurationError(SwaggerBundle.message("run.configuration.codegen.validation.unspecified.0.property", fieldName))
  }
}

/**
 * Blank, missing and non-file paths each get their own message, checked in that order.
 */
private fun checkFileExists(path: String, fieldName: String) {
  checkTextIsNotEmpty(path, fieldName)
  if (!File(path).exists()) {
    throw RuntimeConfigurationError(SwaggerBundle.message("run.configuration.codegen.validation.file.does.not.exist", fieldName))
  }
  if (!File(path).isFile) {
    throw RuntimeConfigurationError(SwaggerBundle.message("run.configuration.codegen.validation.0.is.not.a.file", fieldName))
  }
}

private fun checkLanguageSupportedByGenerator(configuration: SwaggerCodegenRunConfiguration) {
  val metadata = SwaggerCodegenMetaProvider.getInstance().getCodegenMetadata(configuration.generatorType.uniqueId)
                 ?: return // only check known metadata

  val selectedLanguage = configuration.language
  val knownLanguages = metadata.languages
  val isKnownLanguage = knownLanguages.contains(selectedLanguage)

  if (!isKnownLanguage) {
    throw RuntimeConfigurationError(SwaggerBundle.message("run.configuration.codegen.validation.unknown.language"))
  }

}

private fun checkPropertiesSupportedByGenerator(configuration: SwaggerCodegenRunConfiguration) {
  val metadata = SwaggerCodegenMetaProvider.getInstance().getCodegenMetadata(configuration.generatorType.uniqueId)
                 ?: return // only check known metadata

  val selectedLanguage = configuration.language
  // A language with no entry yields an empty list, so any non-blank property name then fails.
  val propertiesForLanguage = metadata.propertiesByLanguage[selectedLanguage]?.map { it.propertyName } ?: emptyList()

  // Null and blank names are ignored, and values are not checked at all.
  val anyUnknownPropertyFound = configuration.generationParameters.mapNotNull { it.name }
                                  .filter { it.isNotBlank() }
                                  .any { it !in propertiesForLanguage }

  if (anyUnknownPropertyFound) {
    throw RuntimeConfigurationError(SwaggerBundle.message("run.configuration.codegen.validation.unknown.property"))
  }

}
