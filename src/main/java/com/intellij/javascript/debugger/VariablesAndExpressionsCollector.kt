/*
 * Walks the JavaScript PSI around a debugger stop position and collects the values worth showing
 * automatically: reference chains and indexed accesses go into `expressions`, keyed by the name to
 * evaluate. Names of variables not yet visible at the position are gathered into a separate set.
 * Each candidate reference chain is resolved from its root outward, and `isSuitableTarget` and
 * `isVisible` decide which targets may be shown. When a `nameMapper` is given, source names are
 * mapped to the runtime names that are actually evaluated. Nested functions are skipped, so only
 * code in the host's own scope is scanned.
 */
package com.intellij.javascript.debugger

import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSDefinitionExpression
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSThisExpression
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider
import com.intellij.lang.javascript.psi.util.SideEffectChecker
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.light.LightElement
import com.intellij.psi.search.LocalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.SmartList
import com.intellij.xdebugger.settings.XDebuggerSettingsManager
import org.jetbrains.debugger.ValueModifier

class VariablesAndExpressionsCollector(private val positionOffset: Int,
                                       host: PsiElement,
                                       private val nameMapper: NameMapper?,
                                       private val positionElement: PsiElement) : BaseCollector() {

  /**
   * Read only on first use; when set, a chain keeps being walked past a root qualifier that does
   * not resolve.
   */
  private val isProcessAllQualifiers by lazy { Registry.`is`("js.debugger.auto.expressions.all.qualifiers", false) }

  /**
   * Once nine distinct expressions share the same qualifier text, such as `obj.a` through `obj.i`,
   * any further `obj.x` is skipped.
   */
  private val QUALIFIER_LIMIT = 9

  /**
   * Computed once, at construction: references are collected only if auto-expressions are enabled
   * and indexes are available.
   */
  private val collectExpression = XDebuggerSettingsManager.getInstance().dataViewSettings.isAutoExpressions &&
                                  !DumbService.isDumb(host.project)

  private val hostTextRange = host.textRange
  private val hostFile = host.containingFile

  /**
   * Created on first use, so `getVariableDeclaredAfter` returns an empty set when nothing was
   * recorded.
   */
  private var declaredAfter: MutableSet<String>? = null

  val expressions: MutableMap<String, NavigatableVariableBackedPsiElement> by lazy { HashMap<String, NavigatableVariableBackedPsiElement>() }

  private val valueModifier: ValueModifier by lazy { MyValueModifier() }

  private val processedReferenceTargets = HashMap<PsiElement, Boolean>()

  /**
   * One list reused for every reference: it is cleared, not reallocated, each time.
   */
  private var tempQualifiers: MutableList<JSReferenceExpression>? = null
  /**
   * Keyed by qualifier text; a null key is never incremented, so unqualified names are never
   * limited.
   */
  private val qualifierCount = LinkedHashMap<String?, Int>()

  /**
   * Set while the callee's qualifier is visited, so the callee chain itself is not collected.
   */
  private var ignoreReferences = false

  /**
   * Arguments are visited normally; only the qualifier of the called reference is then visited,
   * with reference collection off, and the previous flag is restored afterwards.
   */
  public override fun visitJSCallExpression(callExpression: JSCallExpression) {
    val ignoreState = ignoreReferences
    ignoreReferences = false
    callExpression.argumentList?.accept(this)

    ignoreReferences = true
    val methodExpression = callExpression.firstChild
    if (methodExpression is JSReferenceExpression) {
      methodExpression.qualifier?.accept(this)
    }

    ignoreReferences = ignoreState
  }

  public override fun visitJSIndexedPropertyAccessExpression(node: JSIndexedPropertyAccessExpression) {
    val qualifier = node.qualifier
    if (qualifier is JSReferenceExpression) {
      // A missing index counts as having side effects, so the access is not collected.
      val indexSideEffect = node.indexExpression?.let(SideEffectChecker::mayHaveSideEffects) ?: true
      val arrayTarget = JSDebuggerSupportUtils.resolve(qualifier)
      if (arrayTarget != null && isSuitableTarget(qualifier, arrayTarget) && !indexSideEffect) {
        val name = node.text
        if (expressions.containsKey(name)) {
          expressions[name]!!.addInlineReference(node)
        }
        else {
          expressions.putIfAbsent(name, NavigatableVariableBackedPsiElement(node.text, node, valueModifier))
        }
      }
    }
    // Only the index is visited further; the qualifier is not visited here.
    node.indexExpression?.accept(this)
  }

  public override fun visitJSReferenceExpression(referenceExpression: JSReferenceExpression) {
    if (!collectExpression || ignoreReferences) {
      return
    }

    if (SideEffectChecker.mayHaveSideEffects(referenceExpression)) {
      return
    }

    // Checked before resolving anything, against counts from earlier collected expressions.
    if (qualifierCount.getOrDefault(referenceExpression.qualifier?.text, 0) >= QUALIFIER_LIMIT) {
      return
    }

    val tempQualifiers = tempQualifiers.let {
      if (it == null) {
        val list: MutableList<JSReferenceExpression> = SmartList()
        tempQualifiers = list
        list
      }
      else {
        it.clear()
        it
      }
    }

    // Gathers the chain from the outermost reference inward: `a.b.c` gives `[a.b.c, a.b, a]`,
    // leaving `qualifier` as the non-reference root (null, `this`, a call, and so on).
    tempQualifiers.add(referenceExpression)
    var thisGeneratedName: String? = null
    var expression = referenceExpression
    var qualifier: JSExpression? = null
    while (true) {
      qualifier = expression.qualifier
      if (qualifier is JSReferenceExpression) {
        expression = qualifier
        tempQualifiers.add(qualifier)
      }
      else break
    }

    if (qualifier is JSThisExpression) {
      thisGeneratedName = nameMapper?.map(qualifier)
    }

    var prevTarget: PsiElement? = null
    // Resolves from the root outward; when the loop stops early, `expression` is the element it
    // stopped at, otherwise it is the full reference.
    for (i in tempQualifiers.indices.reversed()) {
      expression = tempQualifiers[i]
      val target = JSDebuggerSupportUtils.resolve(expression)
      // An unresolved element is tolerated only directly after a variable, for example an untyped
      // member of a local variable.
      if (target == null && prevTarget !is JSVariable) {
        if (!isProcessAllQualifiers) {
          break
        }
      }
      else {
        prevTarget = target
        if (target != null && !isSuitableTarget(expression, target)) {
          // An unsuitable root rejects the whole chain; an unsuitable inner element ends the walk
          // at that element.
          if (i == tempQualifiers.lastIndex) {
            return
          }
          else {
            break
          }
        }
      }
    }

    val name = computeRawName(thisGeneratedName, expression)
    if (!this.expressions.containsKey(name)) {
      this.expressions.put(name, NavigatableVariableBackedPsiElement(name, expression, valueModifier))

      // The qualifier count grows only for new names; repeated occurrences only add inline
      // references.
      expression.qualifier?.let {
        qualifierCount.compute(it.text) { _, v -> if (v == null) 1 else v + 1 }
      }
    }
    else {
      val variable = expressions[name]!!
      variable.addInlineReference(expression)
    }
  }

  private fun isSuitableTarget(referenceExpression: JSReferenceExpression, target: PsiElement): Boolean {
    if (processedReferenceTargets.containsKey(target)) {
      return processedReferenceTargets[target]!!
    }

    // Visibility is checked only for targets in the host's own file.
    val isOnTheSameFile = target.containingFile == hostFile
    when (target) {
      is JSProperty -> {
        if (isOnTheSameFile && !isVisible(target)) {
          return false
        }

        //properties initialized with a named function are skipped
        return target.tryGetFunctionInitializer()?.name.isNullOrEmpty()
      }
      is JSDefinitionExpression -> {
        if (isOnTheSameFile && !isVisible(target)) {
          return false
        }

        //only declarations with a qualifier
        return target.isDeclaration && referenceExpression.qualifier != null
      }
      is JSParameter -> {
        return true
      }
      is LightElement -> return false
      is JSVariable -> {
        if (isOnTheSameFile) {
          //don't show variables assigned to require call
          val initializer = target.initializer
          if (initializer is JSCallExpression && initializer.isRequireCall) {
            return false
          }

          val visible = isVisible(target)
          if (target.name != null) {
            //add variable mapping
            nameMapper?.map(target, visible)
          }
          return visible
        }
        return true
      }
      is TypeScriptPropertySignature -> {
        return true
      }
      else -> {
        return false
      }
    }
  }

  //nested functions are not visited
  override fun visitJSFunctionDeclaration(node: JSFunction) {

  }

  override fun visitJSFunctionExpression(node: JSFunctionExpression) {
  }

  /**
   * A variable that is not visible yet is recorded under its source name and, if a mapping exists,
   * its generated name as well; its initializer is always visited.
   */
  public override fun visitJSVariable(variable: JSVariable) {
    val name = variable.name
    if (name != null) {
      if (!isVisible(variable)) {
        if (declaredAfter == null) {
          declaredAfter = HashSet()
        }
        declaredAfter!!.add(name)
        if (nameMapper != null) {
          val generatedName = nameMapper.map(variable, false)
          if (generatedName != null) {
            declaredAfter!!.add(generatedName)
          }
        }
      }
      else if (nameMapper != null) {
        nameMapper.map(variable)
      }
    }

    variable.getInitializerOrStub()?.accept(this)
  }

  /**
   * A declaration inside the host that starts at or after the position is not visible yet;
   * otherwise the element's use scope must contain the position element, and a null scope element
   * counts as visible.
   */
  private fun isVisible(element: JSElement): Boolean {
    val textRange = element.textRange
    //declared inside the host at or after the current position
    if (hostTextRange.contains(textRange) && textRange.startOffset >= positionOffset) {
      return false
    }

    return when (element) {
      is JSNamedElement -> {
        val scopeElement = JSUseScopeProvider.getUseScopeElement(element)
        if (scopeElement == null) {
          true
        }
        else {
          PsiTreeUtil.isAncestor(scopeElement, positionElement, false)
        }
      }
      else -> {
        val useScope = element.useScope
        if (useScope is LocalSearchScope) {
          // A local scope with no elements counts as visible.
          useScope.scope?.any { PsiTreeUtil.isAncestor(it, positionElement, false) } ?: true
        }
        else {
          true
        }
      }
    }
  }

  fun getVariableDeclaredAfter() = declaredAfter ?: emptySet()

  /**
   * Without `this`, the mapped name is used and falls back to the source text. With `this`, the
   * leading `this` is replaced by its generated name: `this.x.y` with generated `_this` becomes
   * `_this.x.y`, and that mapping back to the source text is registered.
   */
  private fun computeRawName(thisGeneratedName: String?, expression: JSReferenceExpression): String {
    val sourceQualifiedName = expression.text
    if (thisGeneratedName == null) {
      return if (nameMapper == null) sourceQualifiedName else nameMapper.map(expression) ?: sourceQualifiedName
    }

    val rawQualifiedName = StringBuilder(sourceQualifiedName.length + thisGeneratedName.length).apply {
      append(thisGeneratedName)
      append(sourceQualifiedName, "this".length, sourceQualifiedName.length)
    }.toString()

    // Safe to assert: `thisGeneratedName` is only non-null when `nameMapper` returned it.
    nameMapper!!.addMapping(rawQualifiedName, sourceQualifiedName)
    return rawQualifiedName
  }
}
