/*
 * Turns the JS expression used as a test's name into a JSTestNamePattern made of ranges. build
 * tries literal handling, then reference handling, then `+` concatenation. It recurses into
 * template arguments and operands, and at most once per thread it also tries a variable's
 * initializer. Anything it cannot handle falls back to an anyRange over the expression's source
 * text. When withEachGenerator is set, createLiteralPattern passes literal text with the call to
 * Jest's each-pattern parser instead of taking it as plain text.
 */
package com.intellij.javascript.testFramework.util

import com.intellij.javascript.testFramework.jasmine.JestTestNamePatternUtil
import com.intellij.lang.javascript.BaseJSTokenTypes
import com.intellij.lang.javascript.JSStringUtil
import com.intellij.lang.javascript.psi.JSBinaryExpression
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression
import com.intellij.lang.javascript.psi.ecmal4.impl.JSClassBase
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiUtilCore
import com.intellij.util.containers.ContainerUtil

class JSTestNamePatternBuilder(
  private val withEachGenerator: Boolean,
  private val callExpression: JSCallExpression
) {

  /**
   * Each helper returns null when the expression is not of its kind, so the first non-null result
   * wins. For `'a' + x`, only getPlusOperationPattern matches, and it builds both sides through
   * build again.
   */
  fun build(expr: JSExpression): JSTestNamePattern {
    getLiteralExpressionPattern(expr as? JSLiteralExpression)?.let { return it }
    getReferencePattern(expr as? JSReferenceExpression)?.let { return it }
    getPlusOperationPattern(expr as? JSBinaryExpression)?.let { return it }

    // The flag is set before the lookup and cleared in finally, so any build reached while it is
    // set skips this step. This stops an initializer that refers back to the variable from
    // recursing without end.
    if (!ourExtractInitPerformed.get()) {
      try {
        ourExtractInitPerformed.set(true)
        if (expr is JSReferenceExpression) {
          // Only a literal initializer is used; any other initializer falls through to the
          // anyRange fallback.
          getLiteralExpressionPattern(JsPsiUtils.extractInitExpression(expr) as? JSLiteralExpression)?.let { return it }
        }
      }
      finally {
        ourExtractInitPerformed.set(false)
      }
    }

    return JSTestNamePattern.pattern(JSTestNamePattern.anyRange(expr.text))
  }

  private fun getLiteralExpressionPattern(literalExpr: JSLiteralExpression?): JSTestNamePattern? {
    if (literalExpr == null) {
      return null
    }

    // stringValue is already unescaped. A null there is logged as an error, and the literal is
    // treated as unhandled.
    if (literalExpr.isStringLiteral) {
      val unescapedString = literalExpr.stringValue ?: run {
        Logger.getInstance(JSTestNamePatternBuilder::class.java).error("Unexpected null string value for " + literalExpr.text)
        return null
      }
      return createLiteralPattern(unescapedString)
    }
    if (literalExpr is JSStringTemplateExpression) {
      return getTemplateStringPattern(literalExpr)
    }
    // Numbers keep their source spelling, so `1e3` stays `1e3` rather than `1000`.
    if (literalExpr.isNumericLiteral) {
      return JSTestNamePattern.literalPattern(literalExpr.text)
    }

    return null
  }

  private fun getTemplateStringPattern(templateExpr: JSStringTemplateExpression): JSTestNamePattern {
    val templateText = templateExpr.text
    val templateTextRange = templateExpr.textRange
    // Argument ranges are shifted to be relative to the template start so they match stringRanges,
    // and empty text chunks are dropped. Sorting by start restores source order, so `a${x}b` gives
    // a, then x, then b.
    val chunks = templateExpr
      .arguments
      .map { it to it.textRange.shiftLeft(templateTextRange.startOffset) }
      .plus(templateExpr.stringRanges
              .mapNotNull { if (it.isEmpty) null else (null to it) })
      .sortedBy { (_, range) -> range.startOffset }
    val ranges = chunks
      .flatMap { (expr, range) ->
        if (expr == null) {
          // Text chunks are cut from raw source, so escapes must be undone before the pattern is
          // built.
          val escapedLiteral = range.substring(templateText)
          val unescapedLiteral = JSStringUtil.unescapeStringLiteralValue(escapedLiteral)
          createLiteralPattern(unescapedLiteral).ranges
        }
        else {
          // Embedded expressions are built recursively, so `${x}` adds literal text when x
          // resolves to something usable and an anyRange otherwise.
          build(expr).ranges
        }
      }
    return JSTestNamePattern.normalizeAndCreate(ranges)
  }

  private fun getReferencePattern(referenceExpr: JSReferenceExpression?): JSTestNamePattern? {
    if (referenceExpr == null) return null
    val referenceName = referenceExpr.referenceName ?: return null

    // Unqualified __filename and __dirname become the path of the containing file or of its parent
    // directory, with separators converted for the host OS. If there is no virtual file, the
    // result is null.
    if (referenceExpr.qualifier == null && referenceName == "__filename") {
      return getSystemDependentPathLiteralPattern(PsiUtilCore.getVirtualFile(referenceExpr))
    }
    if (referenceExpr.qualifier == null && referenceName == "__dirname") {
      return getSystemDependentPathLiteralPattern(PsiUtilCore.getVirtualFile(referenceExpr)?.parent)
    }

    // The name of a strictly resolved class or function is used as literal text.
    val resolved = resolveStrictly(referenceExpr)
    if (resolved is JSClassBase || resolved is JSFunction) {
      return JSTestNamePattern.literalPattern(referenceName)
    }

    val qualifier = referenceExpr.qualifier as? JSReferenceExpression
    // For `Foo.name`, where Foo strictly resolves to a named class, the result is the class name.
    if (referenceName == "name" && qualifier != null) {
      val qualifierResolved = resolveStrictly(qualifier)
      if (qualifierResolved is JSClassBase) {
        val className = qualifierResolved.name
        if (className != null) {
          return JSTestNamePattern.literalPattern(className)
        }
      }
    }

    return null
  }

  private fun getSystemDependentPathLiteralPattern(file: VirtualFile?): JSTestNamePattern? {
    return file?.let { JSTestNamePattern.literalPattern(FileUtil.toSystemDependentName(file.path)) }
  }

  private fun resolveStrictly(referenceExpr: JSReferenceExpression): PsiElement? {
    val results = referenceExpr.multiResolve(false)
    // Only a single, strict resolve result counts. Ambiguous or missing results give null.
    return if (results.size == 1 && JSResolveUtil.isResolveStrict(referenceExpr, results)) results[0].element else null
  }

  private fun getPlusOperationPattern(binaryExpr: JSBinaryExpression?): JSTestNamePattern? {
    // Only `+` with both operands present is handled. Other operators, or incomplete code, return
    // null and move on to later steps in build.
    if (binaryExpr?.operationSign == BaseJSTokenTypes.PLUS) {
      val leftOperand = binaryExpr.lOperand
      val rightOperand = binaryExpr.rOperand
      if (leftOperand != null && rightOperand != null) {
        val leftPattern = build(leftOperand)
        val rightPattern = build(rightOperand)
        // The ranges of the left side come before those of the right, and then they are normalized
        // into one pattern.
        return JSTestNamePattern.normalizeAndCreate(ContainerUtil.concat(leftPattern.ranges, rightPattern.ranges))
      }
    }
    return null
  }

  private fun createLiteralPattern(unescapedString: String): JSTestNamePattern {
    return if (withEachGenerator) {
      JestTestNamePatternUtil.parseEachPattern(callExpression, unescapedString)
    }
    else {
      JSTestNamePattern.literalPattern(unescapedString)
    }
  }

  companion object {
    // Prevents recursive initializer lookups while an initializer is already being resolved on this thread
    private val ourExtractInitPerformed = ThreadLocal.withInitial { false }
  }
}
