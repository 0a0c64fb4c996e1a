/*
 * Builds a condensed Java view of the code around an inline-completion point for a
 * language-neutral context collector. start seeds the processor's queue from the completion place
 * and its enclosing class and method. expandLevel turns each element handed to it into text
 * through the ExpansionBuilder, by PSI type. Bodies, initializers, members and imports are folded
 * into expandable placeholders, and elements whose declarations are wanted are enqueued. The
 * processor's completionElement decides what stays verbatim: code that contains it is kept whole,
 * and the rest is summarized.
 */
package com.intellij.ml.llm.java.completion

import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.ExpansionBuilder
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.Processor
import com.intellij.ml.llm.completion.inline.addChildrenFiltering
import com.intellij.ml.llm.completion.inline.addElementText
import com.intellij.ml.llm.completion.inline.addText
import com.intellij.ml.llm.completion.inline.createPriorityProvider
import com.intellij.ml.llm.completion.inline.docComments
import com.intellij.ml.llm.completion.inline.process
import com.intellij.ml.llm.completion.inline.processRange
import com.intellij.ml.llm.completion.inline.skip
import com.intellij.ml.llm.completion.inline.skipped
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiCodeBlock
import com.intellij.psi.PsiCompiledFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiImportStatementBase
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.PsiSearchScopeUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.isAncestor

class JavaInlineCompletionContextCollector : InlineCompletionLanguageContextCollector {
  /**
   * Only Java source files qualify; compiled class files are excluded.
   */
  override fun accept(element: PsiElement): Boolean {
    val file = element.containingFile
    return file is PsiJavaFile && file !is PsiCompiledFile
  }

  override fun expandLevel(element: PsiElement, builder: ExpansionBuilder, processor: Processor) {
    // Elements of any other type produce no text.
    when (element) {
      is PsiJavaFile -> expandFile(element, builder, processor)
      is PsiClass -> expandClass(element, builder, processor)
      is PsiMethod -> expandMethod(element, builder, processor)
      is PsiField -> expandField(element, builder, processor)
      is PsiCodeBlock -> expandBlock(element, builder, processor)
    }
  }

  private fun expandBlock(block: PsiCodeBlock, builder: ExpansionBuilder, processor: Processor) {
    // Blocks from another file or outside the access filter add nothing.
    if (block.containingFile != processor.completionElement.containingFile) return
    if (!processor.isAccessible(block)) return
    // A block that does not enclose the completion point is copied verbatim without enqueuing its
    // references, so only the enclosing block's references are followed.
    if (!block.isAncestor(processor.completionElement, false)) {
      builder.addElementText(block)
      return
    }

    withExplicitTypes(block, builder, processor) { expandBlockImpl(it, builder, processor) }
  }

  private fun expandBlockImpl(block: PsiCodeBlock, builder: ExpansionBuilder, processor: Processor) {
    builder.addElementText(block)
    // Every reference inside the enclosing block is queued so that the declarations it uses can be
    // expanded later.
    processor.enqueueAllReferencesUnder(block)
  }

  private fun expandField(element: PsiField, builder: ExpansionBuilder, collector: Processor) {
    builder.addChildrenFiltering(element,
                                 skip().docComments().process(element.initializer) {
                                   // Initializers longer than five characters become an expandable
                                   // "..." placeholder, so 42 stays as written while new
                                   // HashMap<>() is folded.
                                   if (it.textLength > 5)
                                     builder.addExpandable(it, "...")
                                   else
                                     builder.addElementText(it)
                                 })

    builder.addText("\n")
    // Only the declared type's references are queued here, not those inside the initializer.
    collector.enqueueAllReferencesUnder(element.typeElement)
  }

  private fun expandMethod(element: PsiMethod, builder: ExpansionBuilder, collector: Processor) {
    // Doc comments are kept only for the method that contains the completion point.
    val skipDocComment = !element.isAncestor(collector.completionElement, false)
    builder.addChildrenFiltering(element,
                                 skip().docComments(skipDocComment).process(element.body) {
                                   // Bodies always collapse to an expandable "{ ... }", even for
                                   // the enclosing method.
                                   builder.addExpandable(it, "{ ... }")
                                 })

    builder.addText("\n")
    // Signature types are queued so that the classes they name can be expanded.
    collector.enqueueAllReferencesUnder(element.returnTypeElement)
    collector.enqueueAllReferencesUnder(element.parameterList)
    collector.enqueueAllReferencesUnder(element.throwsList)
  }

  private fun expandFile(file: PsiJavaFile, builder: ExpansionBuilder, processor: Processor) {
    builder.addElementText(file.packageStatement)
    builder.addText("\n")

    expandImports(file, processor, builder)

    // Top-level classes outside the access filter are omitted, and the rest appear as empty
    // placeholders until they are expanded.
    for (clazz in file.classes) {
      if (processor.isAccessible(clazz)) {
        builder.addExpandable(clazz, "")
      }
    }
  }

  private fun expandImports(file: PsiJavaFile, processor: Processor, builder: ExpansionBuilder) {
    val statements = file.importList ?: return

    val added = HashSet<String>()
    for (importStatement in statements.allImportStatements) {
      // The import under the completion point stays verbatim. Every other import is marked skipped
      // and replaced by its folded wildcard, which the set emits once, so java.util.List and
      // java.util.Map yield a single import java.util.*;.
      if (importStatement.isAncestor(processor.completionElement)) {
        builder.addElementText(importStatement)
      }
      else {
        val folded = foldImport(importStatement)
        builder.skipped(importStatement.textRange)
        if (folded != null && added.add(folded)) {
          builder.addText("import $folded;\n")
        }
      }
    }
  }

  // folds an import into a wildcard import of at most its first three name segments
  private fun foldImport(importStatement: PsiImportStatementBase): String? {
    val qname = importStatement.importReference?.qualifiedName ?: return null
    val idents = qname.split('.')
    // A one-segment name has nothing to fold into, so the import is only marked skipped and
    // disappears.
    if (idents.size < 2) return null
    // For java.util.concurrent.atomic.AtomicInteger there are five segments and toIndex is min(4,
    // 3) = 3, giving java.util.concurrent.*; for java.util.List toIndex is 2, giving java.util.*.
    return idents.subList(fromIndex = 0, toIndex = (idents.size - 1).coerceAtMost(3)).joinToString(".") + ".*"
  }

  private fun expandClass(element: PsiClass, builder: ExpansionBuilder, collector: Processor) {
    //skip earlier comments in the file
    val skipDocComment = !element.isAncestor(collector.completionElement, false)
    builder.addChildrenFiltering(element,
                                 skip().docComments(skipDocComment).processRange(element.lBrace, element.rBrace) { l, r ->
                                   builder.addElementText(l)
                                   builder.addText("\n")
                                   // The walk starts at the left brace itself, which is not a
                                   // PsiMember, and stops before the right brace. Each accessible
                                   // member in between is added as an empty placeholder, so the
                                   // class shows as a skeleton until its members are expanded.
                                   generateSequence(l) { it.nextSibling }.takeWhile { it != r }
                                     .forEach { if (it is PsiMember && collector.isAccessible(it)) builder.addExpandable(it, "") }
                                   builder.addElementText(r)
                                 })
    builder.addText("\n")

    for (superClass in element.supers) {
      // Direct supertypes are queued for their own expansion.
      collector.enqueue(superClass)
    }
  }

  override fun start(place: PsiElement, processor: Processor) {

    processor.enqueue(place)

    // Until the final filter below is installed, any element whose use scope contains place counts
    // as accessible.
    processor.setupAccessFilter { PsiSearchScopeUtil.isInScope(it.useScope, place) }

    if (place is PsiClass) {
      for (superClass in place.supers) {
        processor.enqueue(superClass)
      }
    }

    // The lookup is strict, so when place is itself a class this finds the class around it, not
    // place.
    val currentClass = PsiTreeUtil.getContextOfType(place, PsiClass::class.java, true)

    // allFields includes inherited fields, so superclass fields are queued too.
    val currentClassFields = currentClass?.allFields ?: emptyArray()
    for (field in currentClassFields) {
      processor.enqueue(field)
    }

    // Outside a method, only the place, supertypes and fields are queued, and the first access
    // filter stays in effect.
    val currentMethod = PsiTreeUtil.getContextOfType(place, PsiMethod::class.java, true) ?: return

    // In a constructor, every constructor of the class and of its superclass is queued, but only
    // the first four of the class's own constructors get their bodies queued; with six
    // constructors, the fifth and sixth show no body.
    val otherMethodToShow: List<PsiMethod> = if (currentMethod.isConstructor) {
      currentClass?.constructors?.forEach { processor.enqueue(it) }
      val constructorsToShow = currentClass?.constructors?.take(4) ?: emptyList()
      currentClass?.superClass?.constructors?.forEach { processor.enqueue(it) }
      constructorsToShow
    } else {
      // allMethods includes inherited methods.
      val otherMethods = currentClass?.allMethods ?: emptyArray()
      for (method in otherMethods) {
        processor.enqueue(method)
      }

      // Without a priority provider for the method name, start returns before any body is queued
      // and before the last filter is set.
      val priorityProvider = createPriorityProvider(currentMethod.name) ?: return

      // The closure's result is the list of other methods whose bodies are queued below.
      runBlockingCancellable(JavaInlineCompletionContextCollectorStartClosure5(otherMethods, currentMethod, processor, priorityProvider))
    }

    for (method in otherMethodToShow) {
      processor.enqueue(method.body)
    }

    // The final access filter is built from the current method, the chosen methods and place, and
    // is set only after all enqueuing is done.
    processor.setupAccessFilter(JavaInlineCompletionContextCollectorStartClosure6(currentMethod, otherMethodToShow, place))
  }
}
