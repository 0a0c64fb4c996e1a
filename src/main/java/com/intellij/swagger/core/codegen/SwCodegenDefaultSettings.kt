/*
 * Builds the combo box items and defaults for the code generator run configuration: generators,
 * their languages and properties, and Java executables. Language and property lists come from
 * SwaggerCodegenMetaProvider metadata keyed by a generator's uniqueId. The asCBItem helpers store
 * an identifier or executable path as each item's value, and asItemStringValue and asGeneratorType
 * read those values back.
 */
package com.intellij.swagger.core.codegen

import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.NlsSafe
import com.intellij.swagger.core.codegen.completion.PropertyMeta
import com.intellij.swagger.core.codegen.completion.SwaggerCodegenMetaProvider
import com.intellij.swagger.core.codegen.ui.SwItemModel

/**
 * Methods which require dependencies on IDE APIs, like [ApplicationInfo] or [ComboBox]
 */

fun knownGenerators(): List<SwItemModel> = SwCodeGeneratorType.values().map { it.asCBItem() }

fun languagesForGenerator(generatorType: SwCodeGeneratorType): List<SwItemModel> =
  languagesForGenerator(generatorType.uniqueId)

/**
 * With no metadata for the identifier this yields an empty list rather than failing.
 */
fun languagesForGenerator(generatorId: String): List<SwItemModel> =
  SwaggerCodegenMetaProvider.getInstance().getCodegenMetadata(generatorId)
    ?.languages.orEmpty().map { it.asCBItem() }

fun defaultLanguageForIde(generatorType: SwCodeGeneratorType): SwItemModel =
  defaultLanguageForIde(generatorType.uniqueId)

/**
 * Example: in an IDE with product code "PY" the suggestion is "python". If the generator lists it,
 * that item is returned; otherwise a plain java item is returned, even when the generator does not
 * list java.
 */
fun defaultLanguageForIde(generatorId: String): SwItemModel {
  val defaultLanguageForIde = suggestLanguageForCurrentIde()
  return languagesForGenerator(generatorId).find { it.itemValue == defaultLanguageForIde }
         ?: SwItemModel("java", "java")
}

@NlsSafe
private fun suggestLanguageForCurrentIde(): String = when (ApplicationInfo.getInstance().build.productCode) {
  "IC", "IU" -> "java" // intellij
  "RM" -> "ruby" // rubymine
  "PY", "PC" -> "python" // pycharm
  "PS" -> "php" // phpstorm
  "WS" -> "typescript-node" // webstorm
  "GO" -> "go" // goland
  "CL" -> "cpprest" // clion
  else -> "java"
}

fun propertiesForGeneratorAndLanguage(generatorId: String, language: String): List<PropertyMeta> =
  SwaggerCodegenMetaProvider.getInstance().getCodegenMetadata(generatorId)?.propertiesByLanguage?.get(language).orEmpty()

fun defaultGeneratorType(): SwCodeGeneratorType = SwCodeGeneratorType.OPENAPI_GENERATOR_V6

fun defaultJavaExecutable(): SwItemModel = getDefaultJavaDistribution().asCBItem()

fun listAllJavaPaths(): Collection<SwItemModel> = getAllKnownJdks().map { it.asCBItem() }

/**
 * Scans indices 0 until itemCount and returns the first item whose stored value equals the saved
 * path, or null if none does. Java items store executable paths, as SwJavaInfo.asCBItem builds
 * them.
 */
fun findLastSelectedJreByPath(
  comboBox: ComboBox<SwItemModel>,
  jrePathFromConfiguration: String
): SwItemModel? = generateSequence(0, Int::inc)
  .takeWhile { it < comboBox.itemCount }
  .map { comboBox.getItemAt(it) }
  .firstOrNull { it.itemValue == jrePathFromConfiguration }

fun SwCodeGeneratorType.asCBItem(): SwItemModel = SwItemModel(presentableName, uniqueId)

fun String.asCBItem(): SwItemModel = SwItemModel(this, this)

fun SwJavaInfo.asCBItem(): SwItemModel = SwItemModel(name, executablePath)

/**
 * The stored value of a combo box item; anything else selected (such as typed text) stands for itself.
 */
fun Any.asItemStringValue(): String = (this as? SwItemModel)?.itemValue ?: toString()

/**
 * The generator a combo box item stands for, or null for an item of no known generator.
 */
fun Any.asGeneratorType(): SwCodeGeneratorType? = SwCodeGeneratorType.values().firstOrNull { it.uniqueId == asItemStringValue() }
