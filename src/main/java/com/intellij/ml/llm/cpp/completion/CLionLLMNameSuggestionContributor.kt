/*
 * Registers one LLM-backed name provider for three C/C++ identifier positions: declaration names,
 * identifiers directly inside struct-like types, and identifiers directly inside namespaces. When
 * the internal registry flag is on, the provider picks the element being named and blocks until
 * suggestNames returns candidates for the typed prefix. It then offers each candidate as a plain
 * lookup item.
 */
package com.intellij.ml.llm.cpp.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.ml.llm.refactorings.suggestNames
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.ProcessingContext
import com.jetbrains.cidr.lang.editor.completion.NameSuggestionContributor
import com.jetbrains.cidr.lang.editor.completion.OCCompletionPatterns
import com.jetbrains.cidr.lang.psi.OCCppNamespace
import com.jetbrains.cidr.lang.psi.OCReferenceElement
import com.jetbrains.cidr.lang.psi.OCStructLike

class CLionLLMNameSuggestionContributor : CompletionContributor(), NameSuggestionContributor, DumbAware {
  init {
    extend(CompletionType.BASIC, OCCompletionPatterns.NAME_IN_DECLARATION, llmCompletionProvider())
    extend(CompletionType.BASIC, OCCompletionPatterns.IDENTIFIER.withParent(OCStructLike::class.java), llmCompletionProvider())
    extend(CompletionType.BASIC, OCCompletionPatterns.IDENTIFIER.withParent(OCCppNamespace::class.java), llmCompletionProvider())
  }

  /**
   * Each call builds a new provider object, so each of the three patterns in init gets its own
   * instance.
   */
  private fun llmCompletionProvider() : CompletionProvider<CompletionParameters> {
    return object : CompletionProvider<CompletionParameters>() {
      override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        // With the registry key off, the provider adds nothing and basic completion shows only
        // other contributors' items.
        if (Registry.`is`("llm.is.internal")) {
          var element = parameters.position.parent
          // When the caret identifier sits inside a reference, step up once more so suggestNames
          // gets the enclosing declaration rather than the reference.
          if (element is OCReferenceElement) {
            element = element.parent
          }
          // Blocks the completion thread until suggestions arrive; cancelling completion cancels
          // this wait.
          val names = runBlockingCancellable {
            suggestNames(element.project, element, result.prefixMatcher.prefix, null)
          }
          for (name in names) {
            // Names are added verbatim; the result set's prefix matcher decides which are shown.
            result.addElement(LookupElementBuilder.create(name))
          }
        }
      }
    }
  }
}
