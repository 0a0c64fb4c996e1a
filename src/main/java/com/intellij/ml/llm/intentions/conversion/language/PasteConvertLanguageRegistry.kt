/*
 * Resolves paste-conversion languages from a prediction name, an IDE language id or a file
 * extension, and decides which pasted language may be converted into which file language. Each
 * lookup scans registeredLanguages in listed order and returns the first match or null. File
 * resolution tries the language id first and uses the extension only if that finds nothing.
 */
package com.intellij.ml.llm.intentions.conversion.language

import com.intellij.ml.llm.conversion.data.PastePsiFileData
import com.intellij.psi.PsiFile

object PasteConvertLanguageRegistry {
  /**
   * Conversion targets for most sources: all registered languages except PowerShellLang and
   * ShellLang.
   */
  private val programmingLanguages = setOf(
    CLang,
    CSharpLang,
    CPPLang,
    CoffeeScriptLang,
    DartLang,
    DMLang,
    ElixirLang,
    GoLang,
    GroovyLang,
    JavaLang,
    JavaScriptLang,
    KotlinLang,
    ObjectiveCLang,
    PerlLang,
    PHPLang,
    PythonLang,
    RubyLang,
    RustLang,
    ScalaLang,
    SwiftLang,
    TypeScriptLang
  )
  /**
   * Targets for PowerShellLang and ShellLang sources, which may only become another scripting
   * language.
   */
  private val scriptingLanguages = setOf(
    PerlLang,
    PowerShellLang,
    PythonLang,
    RubyLang,
    ShellLang
  )

  val registeredLanguages = setOf(
    CLang,
    CSharpLang,
    CPPLang,
    CoffeeScriptLang,
    DartLang,
    DMLang,
    ElixirLang,
    GoLang,
    GroovyLang,
    JavaLang,
    JavaScriptLang,
    KotlinLang,
    ObjectiveCLang,
    PerlLang,
    PHPLang,
    PowerShellLang,
    PythonLang,
    RubyLang,
    RustLang,
    ScalaLang,
    ShellLang,
    SwiftLang,
    TypeScriptLang
  )

  /**
   * Maps a pasted language to the file languages it may become. The check is one-way: Shell pasted
   * into a Python file passes, while Python pasted into a Shell file fails.
   */
  private val supportedLanguagePairs = mapOf(
    CLang to programmingLanguages,
    CSharpLang to programmingLanguages,
    CPPLang to programmingLanguages,
    CoffeeScriptLang to programmingLanguages,
    DartLang to programmingLanguages,
    DMLang to programmingLanguages,
    ElixirLang to programmingLanguages,
    GoLang to programmingLanguages,
    GroovyLang to programmingLanguages,
    JavaLang to programmingLanguages,
    JavaScriptLang to programmingLanguages,
    KotlinLang to programmingLanguages,
    ObjectiveCLang to programmingLanguages,
    PerlLang to programmingLanguages,
    PHPLang to programmingLanguages,
    PowerShellLang to scriptingLanguages,
    PythonLang to programmingLanguages,
    RubyLang to programmingLanguages,
    RustLang to programmingLanguages,
    ScalaLang to programmingLanguages,
    ShellLang to scriptingLanguages,
    SwiftLang to programmingLanguages,
    TypeScriptLang to programmingLanguages
  )

  fun fromPredictionName(predictedName: String?): PasteConvertLanguage? =
    registeredLanguages.firstOrNull { it.predictionName == predictedName }

  fun fromIdeaId(ideaId: String?): PasteConvertLanguage? =
    registeredLanguages.firstOrNull { it.ideaId == ideaId }

  fun fromFileExtension(extension: String?): PasteConvertLanguage? =
    registeredLanguages.firstOrNull { extension in it.extensions }

  /**
   * A pasted language absent from the map gives false rather than null.
   */
  fun isLanguagePairSupported(pastedLanguage: PasteConvertLanguage, fileLanguage: PasteConvertLanguage): Boolean =
    supportedLanguagePairs[pastedLanguage]?.contains(fileLanguage) ?: false

  fun getSupportedLanguages(language: PasteConvertLanguage): Set<PasteConvertLanguage>? =
    supportedLanguagePairs[language]

  /**
   * With no virtual file, the extension lookup receives null and the result rests on the id alone.
   */
  fun getFileLanguage(file: PsiFile): PasteConvertLanguage? =
    fromIdeaId(file.language.id) ?: fromFileExtension(file.virtualFile?.extension)

  internal fun getFileLanguage(data: PastePsiFileData): PasteConvertLanguage? =
    fromIdeaId(data.language.id) ?: fromFileExtension(data.extension)
}
