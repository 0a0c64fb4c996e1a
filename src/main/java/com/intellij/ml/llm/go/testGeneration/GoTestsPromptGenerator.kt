/*
 * Builds the text prompt that asks for Go tests of a file, function or method. It gets the
 * target's name and description, the project's Go SDK version and the package name. It fills a
 * fixed guideline header and appends the description and any related type declarations. The result
 * is trimmed to the token budget. It returns an empty string when the description or package name
 * can't be resolved.
 */
package com.intellij.ml.llm.go.testGeneration

import com.goide.sdk.GoSdkService
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.psi.PsiElement
import com.intellij.util.concurrency.annotations.RequiresReadLock

object GoTestsPromptGenerator {
  @RequiresReadLock
  fun createPrompt(target: PsiElement, tokenizer: Tokenizer): String {
    // No presentable name and description for the target means there is nothing to test, so an
    // empty prompt is returned.
    val (declarationName, declarationDescription) = getPresentableNameAndDescription(target, tokenizer) ?: return ""

    // A missing SDK version only leaves the version guideline blank; it doesn't abort the prompt.
    val goSdkVersion = GoSdkService.getInstance(target.project).getSdk(null).version ?: ""
    // The package guideline needs a real package name, so without one the prompt is dropped
    // entirely.
    val packageName = getContainingFile(target).packageName ?: return ""

    val promptHeader = """
      Write enough tests for $declarationName in Go.
      
      Guideline:
      - ${getNamedDuplicatesGuideline(target)}
      - Think about SEVERAL TEST CASES and COVER all possible CORNER CASES.
      - Test file should be COMPLETE and COMPILABLE, without need for further actions.
      - Ensure that each test focuses on a single use case to maintain CLARITY and READABILITY.
      - PREFER TABLE DRIVEN TESTS in a single testing function per method or function.
      - KEEP names of TABLE DRIVEN test cases as SHORT as possible. DO NOT NUMBER test case names.
      - Put test file to the SAME PACKAGE `$packageName`. DO NOT add a "_test" suffix to the package name.
      - The project uses Go version $goSdkVersion. Use the same Go version for writing the tests.
      
    """.trimIndent()

    val relatedTypes = getRelatedTypes(target)

    // The assembled text is stripped of outer whitespace, then passed to tokenizer.trim with
    // PROMPT_SIZE_LIMIT (3000) as the size bound.
    return buildString {
      appendLine(promptHeader)
      appendLine(declarationDescription)

      if (relatedTypes.isNotEmpty()) {
        appendLine("Following EXISTING declarations below may be useful, but DO NOT COPY them to the test file!")
        for (type in relatedTypes) {
          appendLine(getTypeDescription(type, null, tokenizer))
        }
      }
    }.trim().let { tokenizer.trim(it, PROMPT_SIZE_LIMIT) }
  }
}
