/*
 * Helpers for the Go test prompt. They resolve the target's file, gather type declarations related
 * to it, and word the do-not-copy guideline. Each helper branches on whether the target is a whole
 * Go file, a function or a method.
 */
package com.intellij.ml.llm.go.testGeneration

import com.goide.psi.GoFile
import com.goide.psi.GoFunctionDeclaration
import com.goide.psi.GoFunctionOrMethodDeclaration
import com.goide.psi.GoMethodDeclaration
import com.goide.psi.GoPointerType
import com.goide.psi.GoTypeSpec
import com.intellij.psi.PsiElement

/**
 * The bound passed to tokenizer.trim for the finished prompt.
 */
const val PROMPT_SIZE_LIMIT: Int = 3000

/**
 * A target that isn't itself a GoFile must sit inside one; otherwise the cast throws.
 */
internal fun getContainingFile(target: PsiElement): GoFile =
  when (target) {
    is GoFile -> target
    else -> target.containingFile as GoFile
  }

/**
 * For a file, related types of every top-level function and method are concatenated without
 * deduplication, so a type shared by two declarations can be listed twice. Targets other than a
 * file, function or method get none.
 */
internal fun getRelatedTypes(target: PsiElement): List<GoTypeSpec> =
  when (target) {
    is GoFile -> (target.functions + target.methods).flatMap { GoTestsContextProvider.findRelatedTypes(it) }
    is GoFunctionOrMethodDeclaration -> GoTestsContextProvider.findRelatedTypes(target)
    else -> emptyList()
  }

internal fun getNamedDuplicatesGuideline(target: PsiElement): String {
  val fallbackPlaceholder = "TARGET DECLARATION"
  val declarationText =
    when (target) {
      is GoFile -> "CONTENTS OF FILE `${target.name}`"
      is GoFunctionDeclaration -> "`${target.name}` DECLARATION"
      is GoMethodDeclaration -> {
        val receiver = target.receiverType
        // A pointer receiver such as *Foo is unwrapped to Foo. A method with no receiver type
        // falls back to the generic placeholder.
        val methodReceiver = (receiver as? GoPointerType)?.type ?: receiver ?: return fallbackPlaceholder
        "DECLARATIONS OF `${methodReceiver.presentationText}` AND `${target.name}`"
      }
      else -> fallbackPlaceholder
    }

  return "DO NOT COPY $declarationText AND ANY CODE PROVIDED BELOW TO THE TEST FILE!!! " +
         "This code will be easily accessible from the test file without needing to copy anything."
}
