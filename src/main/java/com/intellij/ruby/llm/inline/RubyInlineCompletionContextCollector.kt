/*
 * Collects Ruby source context for LLM inline completion by walking the PSI tree outward from the
 * completion place. start queues the place and, when the place lies in a method of a class or
 * module, the bodies of methods chosen by findMostRelatedMethods from that container. expandLevel
 * then receives queued elements and dispatches by node type to expand helpers. Each helper adds
 * children through a filter built from skip(), an optional rubyComments layer and processClass or
 * process layers. Comments are kept only inside nodes that contain the completion element.
 */
package com.intellij.ruby.llm.inline

import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.ExpansionBuilder
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.Processor
import com.intellij.ml.llm.completion.inline.addChildrenFiltering
import com.intellij.ml.llm.completion.inline.addElementText
import com.intellij.ml.llm.completion.inline.createPriorityProvider
import com.intellij.ml.llm.completion.inline.process
import com.intellij.ml.llm.completion.inline.skip
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.contextOfType
import com.intellij.psi.util.isAncestor
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCaseStatement
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RForStatement
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUntilStatement
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhenCase
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhileStatement
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBeginEndBlockStatement
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElsifBlock
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.REnsureBlock
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RMethodHolder
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoCodeBlock
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall
import kotlin.reflect.KClass

class RubyInlineCompletionContextCollector : InlineCompletionLanguageContextCollector {
  /**
   * Gives true only when the element's file is both a project file and an RFile, so files outside
   * the project or in other languages are rejected.
   */
  override fun accept(element: PsiElement): Boolean {
    val file = element.containingFile
    return element.manager.isInProject(file) && file is RFile
  }

  override fun start(place: PsiElement, processor: Processor) {
    // The access filter, built from the place, is set up before anything is queued.
    processor.setupAccessFilter(RubyInlineCompletionContextCollectorStartClosure(place))
    processor.enqueue(place)

    // strict is false, so a place that is itself an RMethod counts as its own containing method.
    val containingMethod = PsiTreeUtil.getContextOfType(place, false, RMethod::class.java)
    val containingClassOrModule = place.contextOfType(RClass::class, RModule::class)

    val allMethods = containingClassOrModule?.methods
    // Related methods are looked up only when the place is inside both a method and a class or
    // module; code in a class body outside any method, or a top-level method, queues only the
    // place.
    if (allMethods != null && containingMethod != null) {
      // A null result, from an unnamed method or no priority provider, queues nothing more; each
      // returned method contributes its compound statement rather than the whole method node.
      findMostRelatedMethods(allMethods, containingMethod)?.forEach {
        processor.enqueue(it.compoundStatement)
      }
    }
  }

  override fun expandLevel(element: PsiElement, builder: ExpansionBuilder, processor: Processor) {
    // isAncestor with strict false counts the element itself, so comments survive on the path to
    // the cursor. Example: with the cursor in method foo of class Bar, expanding Bar or foo keeps
    // comments, while expanding a sibling method baz drops them.
    val skipComments = !element.isAncestor(processor.completionElement, false)
    // RClass is matched before the broader RMethodHolder branch, and both share one helper; the
    // grouped branch gives no smart cast, hence its explicit cast. Anything unmatched is added as
    // its full text with no further expansion.
    when (element) {
      is RFile -> expandFile(element, builder, processor, skipComments)
      is RClass -> expandRMethodHolder(element, builder, processor, skipComments)
      is RMethodHolder -> expandRMethodHolder(element, builder, processor, skipComments)
      is RMethod -> expandMethod(element, builder, processor, skipComments)
      is RBeginEndBlockStatement -> expandBeginEndBlockStatement(element, builder, processor, skipComments)
      is RCaseStatement -> expandCaseStatement(element, builder, processor, skipComments)
      is RDoCodeBlock -> expandDoCodeBlock(element, builder, processor, skipComments)
      is RIfStatement -> expandIfStatement(element, builder, processor, skipComments)
      is RRescueBlock, is REnsureBlock, is RUnlessStatement, is RUntilStatement, is RForStatement, is RWhileStatement ->
        expandBlockWithCompoundStatement(element as RPsiElement, builder, processor, skipComments)
      is RCompoundStatement -> expandCompoundStatement(element, builder, processor, skipComments)
      else -> builder.addElementText(element)
    }
  }

  private fun expandFile(element: RFile, builder: ExpansionBuilder, processor: Processor, skipComments: Boolean) {
    // References are queued from the whole file before any text is added, not only from the
    // children kept below.
    processor.enqueueAllReferencesUnder(element)

    element.compoundStatement.let {
      // Top-level containers and calls go to their closures; other children fall through the
      // comment layer to skip().
      builder.addChildrenFiltering(
        it,
        skip().rubyComments(skipComments)
          .processClass(RContainer::class, processor = RubyInlineCompletionContextCollectorExpandFileClosure(builder, processor))
          .processClass(RCall::class, processor = RubyInlineCompletionContextCollectorExpandFileClosure2(builder, processor)),
      )
    }
  }

  private fun expandRMethodHolder(element: RMethodHolder, builder: ExpansionBuilder, processor: Processor, skipComments: Boolean) {
    // Only the RBodyStatement child is expanded further, recursively through expandBodyStatement
    // with the same skipComments flag.
    builder.addChildrenFiltering(
      element as PsiElement,
      skip().rubyComments(skipComments).processClass(RBodyStatement::class) {
        expandBodyStatement(it, builder, processor, skipComments)
      }
    )
  }

  private fun expandMethod(element: RMethod, builder: ExpansionBuilder, processor: Processor, skipComments: Boolean) {
    // Mirrors expandRMethodHolder: the body statement is expanded in place by expandBodyStatement,
    // with skipComments passed down unchanged.
    builder.addChildrenFiltering(
      element as PsiElement,
      skip().rubyComments(skipComments).processClass(RBodyStatement::class) {
        expandBodyStatement(it, builder, processor, skipComments)
      }
    )
  }

  private fun expandBodyStatement(element: RBodyStatement, builder: ExpansionBuilder, processor: Processor, skipComments: Boolean) {
    // The main compound statement is matched by identity through process and expanded inline;
    // rescue and ensure blocks go to closures. Each layer wraps the filter before it, so the
    // ensure layer, added last, is outermost.
    builder.addChildrenFiltering(
      element as PsiElement,
      skip().rubyComments(skipComments)
        .process(element.compoundStatement) { expandCompoundStatement(element.compoundStatement, builder, processor, skipComments) }
        .processClass(RRescueBlock::class, processor = RubyInlineCompletionContextCollectorExpandBodyStatementClosure2(builder, processor))
        .processClass(REnsureBlock::class, processor = RubyInlineCompletionContextCollectorExpandBodyStatementClosure3(builder, processor))
    )
  }

  private fun expandBeginEndBlockStatement(
    element: RBeginEndBlockStatement,
    builder: ExpansionBuilder,
    processor: Processor,
    skipComments: Boolean,
  ) {
    // Only the begin/end body is handed to the closure; other children get comment and skip
    // filtering.
    builder.addChildrenFiltering(
      element as PsiElement,
      skip().rubyComments(skipComments)
        .process(element.body, RubyInlineCompletionContextCollectorExpandBeginEndBlockStatementClosure(builder, processor)),
    )
  }

  private fun expandCaseStatement(element: RCaseStatement, builder: ExpansionBuilder, processor: Processor, skipComments: Boolean) {
    // Each when branch is expanded like any block that holds a compound statement.
    val withConditions = skip().rubyComments(skipComments).processClass(RWhenCase::class) {
      expandBlockWithCompoundStatement(it, builder, processor, skipComments)
    }

    // The else case is layered on top of the when filter, so both branch kinds are handled in one
    // pass over the case's children.
    builder.addChildrenFiltering(
      element as PsiElement,
      withConditions.process(element.elseCase) {
        expandBlockWithCompoundStatement(it, builder, processor, skipComments)
      },
    )
  }

  private fun expandDoCodeBlock(element: RDoCodeBlock, builder: ExpansionBuilder, processor: Processor, skipComments: Boolean) {
    builder.addChildrenFiltering(
      element as PsiElement,
      skip().rubyComments(skipComments)
        .processClass(RBodyStatement::class, processor = RubyInlineCompletionContextCollectorExpandDoCodeBlockClosure(builder, processor))
    )
  }

  private fun expandIfStatement(element: RIfStatement, builder: ExpansionBuilder, processor: Processor, skipComments: Boolean) {
    // The compound statement directly under the if, its then branch, goes to a closure; elsif and
    // else blocks are layered on top.
    val handleIfBlock = skip().rubyComments(skipComments)
      .processClass(RCompoundStatement::class, processor = RubyInlineCompletionContextCollectorExpandIfStatementClosure(builder, processor))
    val handleElsif = handleIfBlock.processClass(RElsifBlock::class) { expandBlockWithCompoundStatement(it, builder, processor, skipComments) }

    builder.addChildrenFiltering(
      element as PsiElement,
      handleElsif.processClass(RElseBlock::class) { block ->
        expandBlockWithCompoundStatement(block, builder, processor, skipComments)
      },
    )
  }

  /**
   * Shared by when, elsif and else branches and by rescue, ensure, unless, until, for and while
   * nodes: only their RCompoundStatement child is passed to the closure.
   */
  private fun expandBlockWithCompoundStatement(element: RPsiElement, builder: ExpansionBuilder, processor: Processor, skipComments: Boolean) {
    builder.addChildrenFiltering(
      element as PsiElement,
      skip().rubyComments(skipComments).processClass(
        RCompoundStatement::class,
        processor = RubyInlineCompletionContextCollectorExpandBlockWithCompoundStatementClosure(builder, processor),
      ),
    )
  }

  private fun expandCompoundStatement(element: RCompoundStatement, builder: ExpansionBuilder, processor: Processor, skipComments: Boolean) {
    // Every RPsiElement child statement goes to the closure; children that are not RPsiElement
    // reach only the comment and skip layers.
    builder.addChildrenFiltering(
      element as PsiElement,
      skip().rubyComments(skipComments)
        .processClass(RPsiElement::class, processor = RubyInlineCompletionContextCollectorExpandCompoundStatementClosure(builder, processor))
    )
  }

  private fun findMostRelatedMethods(allMethods: List<RMethod>, originalMethods: RMethod): List<RMethod>? {
    // A method with no name, or a name node without text, yields null through the let chain.
    return originalMethods.methodName?.name?.let { originalMethodName ->
      val priorityProvider = createPriorityProvider(originalMethodName)
      // Returns null from findMostRelatedMethods itself, not just from the lambda, because let is
      // inline.
      priorityProvider ?: return null

      val originalContainingFile = originalMethods.containingFile

      // Blocks the calling thread until the suspending closure finishes, and can be cancelled from
      // the current progress context; the closure receives this collector, the candidates, the
      // original method, its file and the priority provider.
      return runBlockingCancellable(
        RubyInlineCompletionContextCollectorFindMostRelatedMethodsClosure(
          allMethods, this@RubyInlineCompletionContextCollector, originalContainingFile, originalMethods, priorityProvider
        )
      )
    }
  }

  // Hands children of any of the target classes to the processor, everything else goes through the receiver filter
  private fun <T : PsiElement> ((PsiElement) -> PsiElement?).processClass(
    vararg targets: KClass<T>,
    processor: (T) -> Unit,
  ): (PsiElement) -> PsiElement? {
    // The receiver is passed as the fallback filter, so chained calls nest: in
    // skip().processClass(A).processClass(B), the B layer wraps the A layer.
    return RubyInlineCompletionContextCollectorProcessClassClosure(targets, processor, this)
  }

  // Adds Ruby comment skipping on top of the receiver filter when apply is set
  private fun ((PsiElement) -> PsiElement?).rubyComments(apply: Boolean = true): (PsiElement) -> PsiElement? {
    // With apply false the receiver comes back unchanged, so no layer is added.
    return if (!apply) this else RubyInlineCompletionContextCollectorRubyCommentsClosure(this)
  }

  /**
   * Fixed at 4 and not read inside this class body; it is internal, and the related-methods
   * closure receives this collector instance.
   */
  internal val numberMostRelatedMethods = 4
}
