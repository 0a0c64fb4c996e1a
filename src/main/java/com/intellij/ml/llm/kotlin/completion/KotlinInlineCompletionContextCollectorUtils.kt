/*
 * Writes inferred Kotlin types into copies of code before an action runs on them, while collecting
 * context for inline completion. withExplicitTypes copies a whole block. substituteAllTypes pairs
 * elements of the original and the copy by their position, analyzes the original, and writes
 * rendered types, lambda signatures and receiver comments into the copy. withExplicitType does the
 * same for a single declaration. Both hand the copy, a modification step and the action to
 * ExpansionBuilder.withModifiedPsi. Types are rendered only after processType has enqueued their
 * class PSI to the Processor and found no error types.
 */
package com.intellij.ml.llm.kotlin.completion

import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.ExpansionBuilder
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.Processor
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.psi.PsiElement
import com.intellij.psi.util.descendants
import com.intellij.util.text.nullize
import org.jetbrains.kotlin.analysis.api.KtAnalysisSession
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.renderer.declarations.impl.KtDeclarationRendererForSource
import org.jetbrains.kotlin.analysis.api.renderer.types.impl.KtTypeRendererForSource
import org.jetbrains.kotlin.analysis.api.symbols.KtCallableSymbol
import org.jetbrains.kotlin.analysis.api.symbols.KtValueParameterSymbol
import org.jetbrains.kotlin.analysis.api.types.KtErrorType
import org.jetbrains.kotlin.analysis.api.types.KtFlexibleType
import org.jetbrains.kotlin.analysis.api.types.KtNonErrorClassType
import org.jetbrains.kotlin.analysis.api.types.KtType
import org.jetbrains.kotlin.idea.intentions.SpecifyExplicitLambdaSignatureIntention
import org.jetbrains.kotlin.psi.KtBlockExpression
import org.jetbrains.kotlin.psi.KtCallableDeclaration
import org.jetbrains.kotlin.psi.KtConstructor
import org.jetbrains.kotlin.psi.KtLambdaExpression
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.types.Variance

/**
 * The order of this sequence matters because substituteAllTypes zips the sequence of the original
 * block with that of its copy.
 */
private fun untypedElements(block: KtBlockExpression): Sequence<PsiElement> =
  block.descendants { true }.filter(KotlinInlineCompletionContextCollectorUtilsUntypedElementsClosure2)

// Runs the action on a copy of the block in which inferred types are written out explicitly.
fun withExplicitTypes(
  block: KtBlockExpression,
  builder: ExpansionBuilder,
  processor: Processor,
  action: (KtBlockExpression) -> Unit,
) {
  // If nothing matches, no copy is made and the action gets the original block.
  val hasUntyped = untypedElements(block).any()
  if (hasUntyped) {
    // The copy is parsed from the block's own text inside a dummy function, so its tree has the
    // same shape as the original, which keeps the positional pairing aligned.
    val typedBlock = KtPsiFactory
      .contextual(block)
      .createFunction("fun foo() ${block.text}")
      .bodyBlockExpression!!
    builder.withModifiedPsi(typedBlock, block, { substituteAllTypes(block, typedBlock, processor) }, { action(typedBlock) })
  }
  else {
    action(block)
  }
}

/**
 * A constructor counts as typed even though it has no type reference.
 */
fun hasType(decl: KtCallableDeclaration): Boolean = decl.typeReference != null || decl is KtConstructor<*>

private fun substituteAllTypes(originalBlock: KtBlockExpression, typedBlock: KtBlockExpression, processor: Processor) {
  // zip stops at the shorter sequence, and the pairs are collected before the analysis session
  // starts.
  val pairs = untypedElements(originalBlock).zip(untypedElements(typedBlock)).toList()
  // Types are resolved on the original block, not on the parsed copy.
  analyze(originalBlock) {
    for ((orig, typed) in pairs) {
      try {
        when {
          orig is KtCallableDeclaration && typed is KtCallableDeclaration -> {
            val type = renderAndProcessType(getType(orig), processor)
            // A null result means the type was missing or contained an error type, and the
            // declaration is then left unchanged.
            if (type != null) typed.setTypeReference(KtPsiFactory.contextual(typed).createType(type))
          }

          orig is KtLambdaExpression && typed is KtLambdaExpression -> {
            val (params, thisType) = renderAndProcessParameters(orig, processor)
            if (params != null) {
              SpecifyExplicitLambdaSignatureIntention.Holder.applyWithParameters(typed, params)
            }
            if (thisType != null) {
              val comment = KtPsiFactory.contextual(typed).createComment("/*this:$thisType*/")
              typed.functionLiteral.node.addChild(comment.node, typed.leftCurlyBrace.treeNext)
            }
          }
        }
      }
      catch (pce: ProcessCanceledException) {
        // Cancellation must propagate. Any other failure is only logged, so one bad element does
        // not stop the substitution of the rest.
        throw pce
      }
      catch (th: Throwable) {
        Logger.getInstance(KotlinInlineCompletionContextCollector::class.java).warn(th)
      }
    }
  }
}

fun KtAnalysisSession.getType(orig: KtCallableDeclaration): KtType? {
  // The symbol's return type is preferred, and getReturnKtType is the fallback when the symbol is
  // not callable.
  return (orig.getSymbol() as? KtCallableSymbol)?.returnType ?: orig.getReturnKtType()
}

private fun KtAnalysisSession.renderAndProcessParameters(
  orig: KtLambdaExpression,
  processor: Processor,
): Pair<String?, String?> {
  val symbol = orig.functionLiteral.getAnonymousFunctionSymbol()
  val params = symbol.valueParameters.asSequence().map {
    renderAndProcessParam(it, processor)
  }.joinToString()
  val thisType = renderAndProcessType(symbol.receiverParameter?.type, processor)
  // With no parameters, joinToString yields an empty string, and nullize turns it into null so no
  // signature is applied.
  return Pair(params.nullize(), thisType)
}

fun KtAnalysisSession.renderAndProcessType(type: KtType?, processor: Processor): String? {
  // Flexible types render as their upper bound, so a platform String! becomes String?.
  return type?.takeIf { processType(it, processor) }?.let { typeNotNull ->
    typeNotNull.upperBoundIfFlexible().render(
      KtTypeRendererForSource.WITH_SHORT_NAMES,
      Variance.INVARIANT,
    )
  }
}

private fun KtAnalysisSession.renderAndProcessParam(decl: KtValueParameterSymbol, processor: Processor): String? {
  // The result is ignored: the call is kept for its enqueue side effect, and the parameter is
  // rendered even if its type has errors.
  processType(decl.returnType, processor)
  return decl.render(KtDeclarationRendererForSource.WITH_SHORT_NAMES)
}

private fun KtAnalysisSession.processType(type: KtType?, processor: Processor): Boolean {
  when (type) {
    null -> return true
    is KtErrorType -> return false
    else -> {
      // Enqueueing happens before the arguments are checked, so classes are queued even when the
      // result is false.
      processor.enqueue(type.expandedClassSymbol?.psi)
      var processable = true
      if (type is KtNonErrorClassType) {
        // The loop does not stop at the first error, so every argument's class is still enqueued.
        for (it in type.ownTypeArguments) {
          if (!processType(it.type, processor)) processable = false
        }
      }
      if (type is KtFlexibleType) {
        if (!processType(type.lowerBound, processor)) processable = false
        if (!processType(type.upperBound, processor)) processable = false
      }
      return processable
    }
  }
}

inline fun <T : KtCallableDeclaration> withExplicitType(
  decl: T,
  builder: ExpansionBuilder,
  processor: Processor,
  skipTypeDeduction: Boolean = false,
  noinline action: (T) -> Unit,
) {
  if (skipTypeDeduction || hasType(decl)) {
    action(decl)
    return
  }
  val typeStr = analyze(decl) {
    renderAndProcessType(getType(decl), processor)
  }
  if (typeStr != null) {
    val factory = KtPsiFactory.contextual(decl)
    // typedDecl is created as KtCallableDeclaration, not T, which is why the action is cast below.
    val typedDecl = factory.createDeclaration<KtCallableDeclaration>(decl.text)
    builder.withModifiedPsi(
      typedDecl,
      decl,
      KotlinInlineCompletionContextCollectorUtilsWithExplicitTypeClosure(typedDecl, factory, typeStr),
      @Suppress("UNCHECKED_CAST") KotlinInlineCompletionContextCollectorUtilsWithExplicitTypeClosure2(action as (KtCallableDeclaration) -> Unit, typedDecl),
    )
  }
  else {
    action(decl)
  }
}
