/*
 * Builds a text prompt that gives context for renaming a JavaScript or TypeScript variable, shaped
 * as a synthetic class with one method. The method holds sibling member declarations, declarations
 * of variables used in the initializer, the variable's own declaration and its usage statements.
 * The suspend entry point runs its work inside smartReadAction, so PSI is read under a read lock
 * once indexing is done. Each edit (renaming, replacing references, stripping initializers or
 * bodies) is made on copy() results, which leaves the open file untouched. Separate helpers build
 * a renamed copy of an enum and rewrite a statement with the new name.
 */
package com.intellij.ml.llm.javascript.refactorings

import com.intellij.application.options.CodeStyle
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.dialects.JSLanguageFeature
import com.intellij.lang.javascript.psi.JSArgumentList
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSConstStatusOwner
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSFieldVariable
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSInitializerOwner
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSStatement
import com.intellij.lang.javascript.psi.JSThisExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.impl.JSChangeUtil
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider
import com.intellij.lang.javascript.psi.util.JSUtils
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.annotations.VisibleForTesting

object JSVariableContextCollector {
  /**
   * Runs JSVariableContextCollectorCreateContextPromptClosure2 inside smartReadAction and returns
   * its result, which may be null.
   */
  suspend fun createContextPrompt(project: Project, variable: JSFieldVariable, newVariableName: String, originalElement: PsiElement?): String? {
    return smartReadAction(project, JSVariableContextCollectorCreateContextPromptClosure2(variable, newVariableName, originalElement))
  }

  /**
   * Returns the containing enum's text with this field renamed; it falls back to a placeholder
   * enum E holding only the new name when no renamed copy can be built.
   */
  @VisibleForTesting
  internal fun createEnumFieldContextPrompt(enumField: TypeScriptEnumField, newVariableName: String): String {
    // One indent unit from the file's code style, for example 4 spaces when INDENT_SIZE is 4.
    val indent = getIndent(enumField, 1)
    val defaultContext = """
      enum E {
      $indent$newVariableName
      }
    """.trimIndent()
    return createUpdatedEnum(enumField, newVariableName)?.text ?: defaultContext
  }

  private fun createUpdatedEnum(enumField: TypeScriptEnumField, newVariableName: String): JSClass? {
    val containingClass = JSUtils.getMemberContainingClass(enumField) ?: return null
    val originalName = enumField.name ?: return null
    // The class is copied before renaming, so setName changes only the copy.
    val copiedClass = containingClass.copy() as JSClass
    // Only the first member with the original name is renamed; if none matches, the copy is
    // returned unchanged.
    val element = copiedClass.findMembersByName(originalName).firstOrNull() as? PsiNamedElement
    element?.setName(newVariableName)
    return copiedClass
  }

  internal fun createContextPrompt(element: JSFieldVariable,
                                   newVariableName: String,
                                   originalElement: PsiElement?,
                                   initializerExpr: JSExpression?,
                                   declarationContext: String?): String {
    // Without an initializer, no dependency declarations are emitted.
    val dependencyVariables = initializerExpr?.let { findUsedVariables(it) } ?: emptyList()
    val declarationsForDependencyVariables = dependencyVariables
      .mapNotNull { variable ->
        createContextForDeclaration(variable)?.let { addVariableKeywordIfNeeded(it, variable) }
      }
      .filter { it.isNotEmpty() }
    val usages = getElementUsagesTexts(element, newVariableName, originalElement)
    val containingMethod = PsiTreeUtil.getParentOfType(element, JSFunction::class.java, true)
    val hasTypes = DialectDetector.hasFeature(containingMethod, JSLanguageFeature.TYPES)
    // For a typed dialect with no declared return type this gives "any", rendered as ": any";
    // untyped dialects get no return type text.
    val returnType = if (hasTypes) containingMethod?.returnType?.getTypeText(JSType.TypeTextFormat.CODE) ?: "any" else null
    // Placeholder names "test" and "C" are used when there is no enclosing function or class.
    val name = containingMethod?.name ?: "test"
    val containingClass = PsiTreeUtil.getParentOfType(element, JSClass::class.java, true)
    val className = containingClass?.name ?: "C"
    val returnTypeText = returnType?.let { ": $it" } ?: ""
    // For a parameter, declarationContext becomes the method's parameter list rather than a body
    // line.
    val parameters = (element as? JSParameter)?.let { declarationContext } ?: ""
    val declaration = (declarationContext.takeIf { element !is JSParameter })?.let { addVariableKeywordIfNeeded(it, element) } ?: ""
    val memberDeclarations = if (containingClass != null) createMemberDeclarationContext(containingClass, containingMethod, element) else emptyList()
    // Body order is member declarations, dependency declarations, own declaration, then usages,
    // filtered by JSVariableContextCollectorCreateContextPromptMethodBodyClosure and joined with a
    // newline plus two indent units.
    val methodBody1 = (emptySequence<String>() + memberDeclarations + declarationsForDependencyVariables + declaration + usages)
      .filterNot(JSVariableContextCollectorCreateContextPromptMethodBodyClosure)
      .joinToString(separator = getBlockIndentSeparator(element))

    // trimIndent strips nothing here because "class" starts at column 0; with an indent size of 4
    // the first body line's 8 literal spaces match the separator's 8.
    return """
class $className {
    $name($parameters)$returnTypeText {
        $methodBody1
    }
}""".trimIndent()
  }

  /**
   * Text already starting with a var keyword and a space, such as "const x = 1", is returned as
   * is; functions get "function ".
   */
  private fun addVariableKeywordIfNeeded(text: String, element: PsiNamedElement): String {
    if (JSVarStatement.VarKeyword.values().any { text.startsWith("${it.text} ") }) {
      return text
    }
    return when {
      element is JSFunction -> "function $text"
      else -> {
        // The keyword comes from the enclosing var statement, a const status overrides it, and LET
        // is the fallback, so a class field outside any var statement becomes "let ...".
        var keyword: JSVarStatement.VarKeyword? = (element as? JSVariable)?.let {
          PsiTreeUtil.getParentOfType(it, JSVarStatement::class.java, true)
        }?.varKeyword
        if (element is JSConstStatusOwner && element.isConst) {
          keyword = JSVarStatement.VarKeyword.CONST
        }
        "${(keyword ?: JSVarStatement.VarKeyword.LET).text} $text"
      }
    }
  }

  private fun getBlockIndentSeparator(element: PsiElement): String {
    val indent = getIndent(element, 2)
    return "\n$indent"
  }

  /**
   * Indent width is INDENT_SIZE times tabsCount spaces.
   */
  private fun getIndent(element: PsiElement, tabsCount: Int): String {
    val settings = CodeStyle.getSettings(element.containingFile)
    val indentSize = settings.getIndentOptions().INDENT_SIZE
    return " ".repeat(indentSize * tabsCount)
  }

  /**
   * Collects in-scope reference usages plus originalElement when it is a reference, maps them,
   * removes duplicates of the mapped results, then maps each with the element and new name.
   */
  private fun getElementUsagesTexts(element: PsiNamedElement, newVariableName: String, originalElement: PsiElement?): List<String> {
    val list = findReferenceExpressionsUsages(element)
      .toMutableList()
    if (originalElement is JSReferenceExpression) {
      list.add(originalElement)
    }
    return list
      .asSequence()
      .mapNotNull(JSVariableContextCollectorGetElementUsagesTextsClosure2(this))
      .distinct()
      .map(JSVariableContextCollectorGetElementUsagesTextsClosure3(element, newVariableName))
      .toList()
  }

  private fun findParameterForCallArgument(argument: JSReferenceExpression): String? {
    val argumentList = argument.parent as? JSArgumentList ?: return null
    val arguments = argumentList.arguments
    // A return of -1 means the reference is not one of the listed arguments.
    val argumentPosition = arguments.indexOf(argument)
    if (argumentPosition < 0) return null
    val callExpression = argumentList.parent as? JSCallExpression ?: return null
    val methodExpression = callExpression.methodExpression as? JSReferenceExpression ?: return null
    val resolvedElement = methodExpression.resolve() ?: return null
    val function = JSPsiImplUtils.getPossibleFunction(resolvedElement) ?: return null
    val parameters = function.parameters
    // Arguments past the last parameter yield null; for f(a, x) resolving to f(p, q), x maps to
    // "q".
    val parameter = parameters.getOrNull(argumentPosition) ?: return null
    return parameter.name
  }

  private fun findReferenceExpressionsUsages(element: PsiNamedElement): List<JSReferenceExpression> {
    return findUsages(element).filterIsInstance<JSReferenceExpression>()
  }

  /**
   * The nearest enclosing statement, excluding the reference itself; null when there is none.
   */
  @VisibleForTesting
  internal fun getContextForReference(reference: JSReferenceExpression): PsiElement? {
    return PsiTreeUtil.getParentOfType(reference, JSStatement::class.java, true)
  }

  @VisibleForTesting
  internal fun createContextString(context: PsiElement, originalName: String?, newName: String?): String {
    // Text of the statement with the name replaced, followed by an optional trailing comment about
    // call arguments.
    val textWithCodeIndent = replaceReferenceExpressions(context, originalName, newName).text
    return textWithCodeIndent + createContextForArguments(originalName, context, newName)
  }

  private fun replaceReferenceExpressions(element: PsiElement, originalName: String?, newName: String?): PsiElement {
    // With a null or empty name the original element is returned rather than a copy, so callers
    // must only read it.
    if (originalName.isNullOrEmpty() || newName.isNullOrEmpty()) return element
    val copiedElement = element.copy()
    val collection = PsiTreeUtil.findChildrenOfAnyType(copiedElement, false, JSReferenceExpression::class.java)
    for (reference in collection) {
      // Unqualified and this-qualified references with the original name are replaced; "this.x"
      // becomes just the new name, while "obj.x" is left alone.
      if (reference.hasQualifier() && reference.qualifier !is JSThisExpression || reference.getReferenceName() != originalName) continue
      val newExpression = JSPsiElementFactory.createJSExpression(newName, reference)
      reference.replace(newExpression)
    }
    return copiedElement
  }

  @VisibleForTesting
  internal fun createContextForDeclaration(variable: PsiNamedElement, newVariableName: String? = null): String? {
    // Renaming happens on a copy; without a new name the original text is returned.
    val updatedVariable = newVariableName?.let { (variable.copy() as PsiNamedElement).setName(it) }
    return (updatedVariable ?: variable).text
  }

  @VisibleForTesting
  internal fun createContextForClassMember(member: PsiNamedElement): String? {
    val declaration = member.copy()
    // Initializers are removed and function bodies replaced by "{}", so only signatures remain;
    // "foo() { ... }" ends up as "function foo() {}".
    if (declaration is JSInitializerOwner) {
      JSRefactoringUtil.removeInitializer(declaration)
    }
    if (declaration is JSFunction) {
      val block = declaration.block
      if (block != null) {
        JSChangeUtil.replaceStatement(block, JSPsiElementFactory.createJSStatement("{}", block))
      }
    }
    val text = declaration?.text ?: return null
    return addVariableKeywordIfNeeded(text.trim(), member)
  }

  /**
   * Only references resolving to JSFieldVariable are kept, and one referenced twice appears twice.
   */
  private fun findUsedVariables(scope: PsiElement): List<PsiNamedElement> {
    return PsiTreeUtil.findChildrenOfType(scope, JSReferenceExpression::class.java)
      .map { it.resolve() }
      .filterIsInstance<JSFieldVariable>()
  }

  private fun findUsages(element: PsiNamedElement): List<PsiElement> {
    return findUsagesInScope(element)
  }

  private fun findUsagesInScope(element: PsiNamedElement): List<PsiElement> {
    val jsElement = element as? JSNamedElement ?: return emptyList()
    // The search root is the use-scope element, else the execution or class context; with neither,
    // no usages are found.
    val context = JSUseScopeProvider.getUseScopeElement(jsElement) ?: JSUseScopeProvider.getExecOrClassContext(jsElement) ?: return emptyList()
    val result = ArrayList<PsiElement>()
    // Walks the whole subtree of the context, with the closure adding matches to result.
    PsiTreeUtil.processElements(context, JSVariableContextCollectorFindUsagesInScopeClosure(element, result))
    return result
  }

  /**
   * Class members pass a first filter, are cast to PsiNamedElement (so that filter must let only
   * named elements through), pass a second filter that uses the renamed element and containing
   * method, and are turned into strings with nulls dropped.
   */
  private fun createMemberDeclarationContext(containingClass: JSClass, containingMethod: JSFunction?, renamedElement: JSFieldVariable): List<String> {
    return containingClass.members
      .asSequence()
      .filter(JSVariableContextCollectorCreateMemberDeclarationContextInlinedFilterIsInstanceClosure)
      .map { it as PsiNamedElement }
      .filter(JSVariableContextCollectorCreateMemberDeclarationContextClosure(renamedElement, containingMethod))
      .mapNotNull(JSVariableContextCollectorCreateMemberDeclarationContextClosure2)
      .toList()
  }

  // Describes call arguments referencing the original name as assignments from the matching parameters.
  private fun createContextForArguments(originalName: String?, context: PsiElement, newName: String?): String {
    if (originalName.isNullOrEmpty()) return ""
    val references = PsiTreeUtil.findChildrenOfType(context, JSReferenceExpression::class.java)
      .filter { !it.hasQualifier() && it.getReferenceName() == originalName }
    val argumentsAsAssignments = references
      .mapNotNull { findParameterForCallArgument(it) }
    if (argumentsAsAssignments.isEmpty()) return ""
    // With originalName "x", newName "y" and context "f(x)" where f is declared f(a), the result
    // is " // y = a".
    return " // ${argumentsAsAssignments.joinToString(", ") { "$newName = $it" }}"
  }
}
