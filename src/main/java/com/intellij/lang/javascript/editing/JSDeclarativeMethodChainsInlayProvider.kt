/*
 * Supplies inlay hints that show the types along JavaScript call chains such as a.b().c(), and
 * only in plain JavaScript files. isAvailable filters files by language, by dialect and by
 * JSCodeVisionLocations. The overrides give the base call-chain provider what it needs: the
 * JSCallExpression class, each call's receiver and parent call, the type of each step, and how to
 * render a hint. No per-chain context is needed, so the context type is Unit. isChainUnacceptable
 * drops chains where any step lacks a concrete type.
 */
package com.intellij.lang.javascript.editing

import com.intellij.codeInsight.hints.chain.AbstractDeclarativeCallChainProvider
import com.intellij.codeInsight.hints.declarative.PresentationTreeBuilder
import com.intellij.lang.Language
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.hints.JSCodeVisionLocations
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSNewExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeUtils
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.lang.javascript.psi.types.JSLiteralType
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations
import com.intellij.lang.javascript.psi.util.JSUtils
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

internal open class JSDeclarativeMethodChainsInlayProvider : AbstractDeclarativeCallChainProvider<JSCallExpression, JSType, Unit>() {
  override fun isAvailable(file: PsiFile, editor: Editor): Boolean {
    val lang = file.getLanguage()
    if (!isLanguageSupported(lang)) return false
    val dialect = DialectDetector.dialectOfElement(file)
    if (!isSupportedDialect(dialect)) return false
    return JSCodeVisionLocations.acceptsFileContent(file)
  }

  open fun isLanguageSupported(language: Language): Boolean {
    // Languages that are not JS dialects pass; JS dialects pass only when their options are not
    // TypeScript.
    return language !is JSLanguageDialect || !(language as JSLanguageDialect).getOptionHolder().isTypeScript
  }

  open fun isSupportedDialect(dialectOfElement: DialectOptionHolder?): Boolean {
    // A null dialect, as when none is detected, disables the hints.
    return dialectOfElement != null && dialectOfElement.isJavaScript()
  }

  override fun JSType.buildTree(expression: PsiElement, project: Project, context: Unit, treeBuilder: PresentationTreeBuilder) {
    JSDeclarativeTypeHintsFactory.typeHint(this, treeBuilder)
  }

  override fun PsiElement.getType(context: Unit): JSType? {
    // A new expression gets no type, so no hint is shown for it.
    if (this is JSNewExpression) return null
    return TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(JSResolveUtil.getExpressionJSType(this as JSExpression))
  }

  override val dotQualifiedClass: Class<JSCallExpression>
    get() = JSCallExpression::class.java

  override fun PsiElement.skipParenthesesAndPostfixOperatorsDown(): PsiElement? {
    return if (this is JSExpression) JSUtils.unparenthesize(this) else this
  }

  override fun getTypeComputationContext(topmostDotQualifiedExpression: JSCallExpression) {
  }

  override fun JSCallExpression.getParentDotQualifiedExpression(): JSCallExpression? {
    // For a.b().c(), the inner call a.b() is the qualifier of the reference a.b().c, and that
    // reference's parent is the outer call. Going two levels up therefore reaches the next call,
    // and any other shape yields null.
    return getParent()?.getParent() as? JSCallExpression
  }

  override fun JSCallExpression.getReceiver(): PsiElement? {
    // This is null when the callee is not a reference expression, so such a call has no receiver.
    return (getMethodExpression() as? JSReferenceExpression)?.qualifier
  }

  override fun presentableType(type: JSType): String {
    return type.getTypeText()
  }

  // A chain is rejected when any of its calls has no known type or resolves to 'any'
  override fun isChainUnacceptable(chain: List<ExpressionWithType<JSType>>): Boolean {
    val noRepeat = mutableMapOf<JSType, Int>()
    val idxToType = mutableMapOf<Int, JSType>()

    var cnt = 0
    for ((i, next) in chain.withIndex()) {
      // Types are computed the same way as in getType, but here new expressions are not excluded.
      val type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(JSResolveUtil.getExpressionJSType(next.expression as JSExpression))
      if ((type == null) || JSTypeUtils.isAnyType(type)) continue

      var addNew = true
      for (e in noRepeat.keys) {
        // Every equivalent key already seen has its count raised, and a new key is added only when
        // none matched.
        if (areEquivalentForPresentation(e, type)) {
          addNew = false
          val eCnt = noRepeat[e]!!
          noRepeat[e] = eCnt + 1
        }
      }
      if (addNew) noRepeat[type] = 1
      idxToType[i] = type
      cnt += 1
    }

    // cnt counts the steps with a concrete type. For example, three calls with one 'any' give 2 ≠
    // 3, so the chain is rejected, while an empty chain gives 0 = 0 and is accepted.
    return cnt != chain.size
  }

  // Literal types that allow widening are compared by their widened form
  private fun areEquivalentForPresentation(jsType: JSType, expressionType: JSType?): Boolean {
    if (jsType.isEquivalentTo(expressionType, null)) return true
    // This is reached only when direct equivalence failed, and a null type then cannot match.
    if (expressionType == null) return false
    // Widenable literal types are replaced throughout both type hierarchies, so two widenable
    // numeric literal types both become number and compare equal.
    val function: (JSType) -> JSType = { if ((it is JSLiteralType<*>) && it.allowWidening()) it.widen(true) else it }
    return jsType.transformTypeHierarchy(function)
      .isEquivalentTo(expressionType.transformTypeHierarchy(function), null)
  }
}
