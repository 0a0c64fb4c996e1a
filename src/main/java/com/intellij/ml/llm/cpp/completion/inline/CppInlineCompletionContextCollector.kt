/*
 * Gathers C/C++ source context for inline completion, starting at the completion place and
 * widening level by level. start sets an access filter and enqueues the place, then expandLevel
 * routes each element it is given by PSI kind. Each expansion writes text to the builder and
 * either registers children as expandable placeholders or enqueues the references they contain.
 * Files add include directives and top-level declarations, namespaces and classes add their
 * members between braces, function definitions add their signature with a folded body, and blocks
 * add their full text.
 */
package com.intellij.ml.llm.cpp.completion.inline

import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector
import com.intellij.ml.llm.completion.inline.addChildrenFiltering
import com.intellij.ml.llm.completion.inline.addElementText
import com.intellij.ml.llm.completion.inline.addText
import com.intellij.ml.llm.completion.inline.docComments
import com.intellij.ml.llm.completion.inline.process
import com.intellij.ml.llm.completion.inline.processRange
import com.intellij.ml.llm.completion.inline.skip
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.PsiSearchScopeUtil
import com.intellij.psi.util.isAncestor
import com.jetbrains.cidr.lang.psi.OCBlockStatement
import com.jetbrains.cidr.lang.psi.OCCppNamespace
import com.jetbrains.cidr.lang.psi.OCDeclaration
import com.jetbrains.cidr.lang.psi.OCFile
import com.jetbrains.cidr.lang.psi.OCFunctionDefinition
import com.jetbrains.cidr.lang.psi.OCIncludeDirective
import com.jetbrains.cidr.lang.psi.OCStructLike

class CppInlineCompletionContextCollector : InlineCompletionLanguageContextCollector {
  override fun start(place: PsiElement, processor: InlineCompletionLanguageContextCollector.Processor) {
    // The filter accepts an element only when its use scope contains the completion place.
    processor.setupAccessFilter { PsiSearchScopeUtil.isInScope(it.useScope, place) }
    processor.enqueue(place)
  }

  override fun expandLevel(
    element: PsiElement,
    builder: InlineCompletionLanguageContextCollector.ExpansionBuilder,
    processor: InlineCompletionLanguageContextCollector.Processor
  ) {
    // There is no else branch, so elements of any other kind add nothing at this level.
    when (element) {
      is OCFile -> expandFile(element, builder, processor)
      is OCStructLike -> expandClass(element, builder, processor)
      is OCCppNamespace -> expandNamespace(element, builder, processor)
      is OCFunctionDefinition -> expandFunctionDef(element, builder, processor)
      is OCBlockStatement -> expandBlock(element, builder, processor)
    }
  }

  private fun expandBlock(block: OCBlockStatement, builder: InlineCompletionLanguageContextCollector.ExpansionBuilder, processor: InlineCompletionLanguageContextCollector.Processor) {
    builder.addElementText(block)
    processor.enqueueAllReferencesUnder(block)
  }

  private fun expandFunctionDef(funcDef: OCFunctionDefinition,
                                builder: InlineCompletionLanguageContextCollector.ExpansionBuilder,
                                processor: InlineCompletionLanguageContextCollector.Processor) {

    // With strict set to false, isAncestor is also true when funcDef is the completion element
    // itself, so only the enclosing function keeps its doc comment.
    val skipDocComment = !funcDef.isAncestor(processor.completionElement, false)
    // The body is swapped for an expandable "{ ... }" placeholder, so a later level can show it as
    // a block.
    builder.addChildrenFiltering(funcDef
                                 , skip().docComments(skipDocComment).process(funcDef.body) { builder.addExpandable(it, "{ ... }") }
    )
    builder.addText("\n")

    // Only the signature's references are enqueued here; references inside the body are enqueued
    // only if the body is expanded as a block.
    processor.enqueueAllReferencesUnder(funcDef.returnTypeElement)
    processor.enqueueAllReferencesUnder(funcDef.parameterList)

  }

  private fun expandNamespace(namespace: OCCppNamespace,
                              builder: InlineCompletionLanguageContextCollector.ExpansionBuilder,
                              processor: InlineCompletionLanguageContextCollector.Processor) {
    val skipDocComment = !namespace.isAncestor(processor.completionElement, false)
    builder.addChildrenFiltering(namespace
                                 , skip().docComments(skipDocComment).processRange(namespace.openingBrace, namespace.closingBrace) { l, r ->
        builder.addElementText(l)
        builder.addText("\n")
        // The walk starts at the opening brace itself and stops before the closing one; it also
        // ends if nextSibling returns null first.
        generateSequence(l) { it.nextSibling }.takeWhile { it != r }.forEach {
          // Only nested namespaces, classes and declarations are kept, so whitespace and other
          // tokens between the braces are dropped.
          when (it) {
            is OCCppNamespace,
            is OCStructLike,
            is OCDeclaration -> builder.addExpandable(it, "")
          }
        }
        builder.addText("\n")
        builder.addElementText(r)
        builder.addText("\n")
      }
    )
  }

  private fun expandClass(structLikeElemtnt: OCStructLike,
                          builder: InlineCompletionLanguageContextCollector.ExpansionBuilder,
                          processor: InlineCompletionLanguageContextCollector.Processor) {
    val skipDocComment = !structLikeElemtnt.isAncestor(processor.completionElement, false)
    builder.addChildrenFiltering(structLikeElemtnt
                                 , skip().docComments(skipDocComment).processRange(structLikeElemtnt.openingBrace, structLikeElemtnt.closingBrace) { l, r ->
        builder.addElementText(l)
        builder.addText("\n")
        // Unlike the namespace case, each sibling here becomes an expandable with an empty
        // placeholder, whatever its kind.
        generateSequence(l) { it.nextSibling }.takeWhile { it != r }.forEach {
          builder.addExpandable(it, "")
        }
        builder.addElementText(r)
        builder.addText("\n")
      }
    )
  }

  private fun expandFile(file: OCFile,
                         builder: InlineCompletionLanguageContextCollector.ExpansionBuilder,
                         @Suppress("UNUSED_PARAMETER") processor: InlineCompletionLanguageContextCollector.Processor) {
    // Each include is copied verbatim on its own line, and the extra newline then separates the
    // includes from the declarations.
    file.findIncludeDirectives().forEach { includeDirective: OCIncludeDirective ->
      builder.addElementText(includeDirective)
      builder.addText("\n")
    }
    builder.addText("\n")
    // Only direct children are listed; nested members appear once their namespace or class is
    // expanded.
    file.children.forEach {
      when (it) {
        is OCCppNamespace,
        is OCStructLike,
        is OCDeclaration -> builder.addExpandable(it, "")
      }
    }
  }

  override fun accept(element: PsiElement): Boolean = element.containingFile is OCFile
  /**
   * The same id is returned for every file this collector receives.
   */
  override fun getLanguageId(file: PsiFile): String = "C++"
}
