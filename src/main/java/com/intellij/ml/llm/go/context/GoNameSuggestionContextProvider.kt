/*
 * Builds the context an LLM uses to suggest a new name for a Go element. The provider accepts only
 * named Go elements and passes them, with the shared tokenizer, to getBlockOrFileScopedContext.
 * That function works on a copy of the element's file. It finds usages in the copy and renames the
 * element and those usages to a placeholder. It then takes the enclosing declaration or block,
 * plus usage-derived texts for top-level declarations, trims them to MAX_TOKENS tokens and appends
 * a naming-convention hint.
 */
package com.intellij.ml.llm.go.context

import com.goide.psi.GoNamedElement
import com.intellij.ml.llm.core.refactoring.NameSuggestionContext
import com.intellij.ml.llm.core.refactoring.NameSuggestionContextProvider
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.goide.psi.GoCaseClause
import com.goide.psi.GoConstDefinition
import com.goide.psi.GoFieldDefinition
import com.goide.psi.GoFile
import com.goide.psi.GoForStatement
import com.goide.psi.GoFunctionDeclaration
import com.goide.psi.GoFunctionLit
import com.goide.psi.GoFunctionOrMethodDeclaration
import com.goide.psi.GoIfStatement
import com.goide.psi.GoImportSpec
import com.goide.psi.GoLabelDefinition
import com.goide.psi.GoLabeledStatement
import com.goide.psi.GoMethodDeclaration
import com.goide.psi.GoMethodSpec
import com.goide.psi.GoPackageClause
import com.goide.psi.GoParamDefinition
import com.goide.psi.GoReceiver
import com.goide.psi.GoSelectStatement
import com.goide.psi.GoSwitchStatement
import com.goide.psi.GoTypeParamDefinition
import com.goide.psi.GoTypeSpec
import com.goide.psi.GoVarDefinition
import com.goide.psi.impl.GoPsiUtil
import com.intellij.find.FindManager
import com.intellij.find.findUsages.FindUsagesHandlerFactory
import com.intellij.find.impl.FindManagerImpl
import com.intellij.ml.llm.core.chat.context.wrapCodeIntoMarkdownSnippet
import com.intellij.ml.llm.core.refactoring.ObjectType
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.openapi.application.readAction
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import com.intellij.psi.search.LocalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parents
import com.intellij.util.concurrency.annotations.RequiresReadLock

/**
 * Returns null for any element that is not a GoNamedElement; all other elements go to
 * getBlockOrFileScopedContext.
 */
internal class GoNameSuggestionContextProvider : NameSuggestionContextProvider {
  override suspend fun getContext(
    project: Project,
    element: PsiElement,
  ): NameSuggestionContext? {
    val goElement = element as? GoNamedElement ?: return null

    val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()

    return getBlockOrFileScopedContext(goElement, tokenizer)
  }
}

/**
 * Token budget for the joined code text passed to tokenizer.trim; the naming-convention sentence
 * appended afterwards is not counted.
 */
internal const val MAX_TOKENS: Int = 3000

/**
 * Creates a platform-specific context for the element to be renamed.
 * For top-level definitions it finds usages and assembles a trimmed snippet string with the declaration and the usages in the same file.
 * If the definition is not top-level (e.g. function parameter, local variable) then a context is created from the code block which contains it.
 */
internal suspend fun getBlockOrFileScopedContext(element: GoNamedElement, tokenizer: Tokenizer): NameSuggestionContext? {
  // All later steps read and edit the copy. A null result, either from the isValid check or from
  // the copy lookup, ends with no context.
  val sameElementInFileCopy = readAction { if (element.isValid) sameElementInFileCopy(element) else null } ?: return null
  val originalName = readAction { sameElementInFileCopy.name } ?: return null
  // getObjectType throws for element kinds it does not list, and that error is not caught here.
  val objectType = getObjectType(sameElementInFileCopy)
  val namingConvention = readAction { getNamingConvention(sameElementInFileCopy) }
  // Usages are searched only inside the copied file, so references from other files never reach
  // the snippet.
  val usages = findUsagesOf(readAction { sameElementInFileCopy.containingFile }, sameElementInFileCopy)
  val placeHolderName = "x"
  // The rename must run before findTrimmedContext because the snippet text is read from the
  // renamed copy, so the model sees x instead of the current name.
  val context = readAction {
    renameElementWithUsages(sameElementInFileCopy, usages, placeHolderName)

    findTrimmedContext(sameElementInFileCopy, usages, tokenizer)
  } ?: return null

  // The code is wrapped in a go markdown fence and followed by one sentence. For a non-public
  // variable, that sentence ends with "one or two letters, single word, or several words in
  // mixedCaps with lowercase first letter".
  return NameSuggestionContext(
    placeHolder = placeHolderName,
    originalName = originalName,
    objectType = objectType,
    snippetContext = wrapCodeIntoMarkdownSnippet("go", context) +
                     "\nThe naming convention for this${objectType.prompt} is: $namingConvention."
  )
}

/**
 * Picks the code region around the element and, for top-level declarations, further texts derived
 * from its usages. These are joined by newlines and trimmed to MAX_TOKENS. It returns null when
 * the result is blank, or when a method spec or field has no enclosing type spec.
 */
@RequiresReadLock
private fun findTrimmedContext(element: GoNamedElement, usages: Collection<PsiReference>, tokenizer: Tokenizer): String? {
  val file = element.containingFile
  // Method specs and field definitions are widened to their enclosing type spec, so the whole type
  // declaration becomes the context.
  val adjustedElement = when (element) {
    is GoMethodSpec, is GoFieldDefinition -> PsiTreeUtil.getParentOfType(element, GoTypeSpec::class.java, true) ?: return null
    else -> element
  }
  val context = when {
    // A package clause uses the whole file as context, while an import spec uses only itself.
    adjustedElement is GoPackageClause -> file
    adjustedElement is GoImportSpec -> adjustedElement
    // Walks up from the element to the outermost node below the file; for a top-level var
    // definition this is its whole var declaration.
    GoPsiUtil.isTopLevelDeclaration(adjustedElement) -> element.parents(true).last { it !is GoFile }
    else -> adjustedElement.parents(false).first {
      it is GoCaseClause || it is GoFunctionLit || it is GoForStatement || it is GoSwitchStatement || it is GoSelectStatement ||
      it is GoIfStatement || it is GoLabeledStatement || it is GoFunctionOrMethodDeclaration || it.parent is GoFile
    }
  }

  // collect contexts of usages other than the declaration's own context.
  val usagesContext = when {
    // Usage contexts equal to the declaration's own context are dropped, duplicates are removed
    // and the rest are sorted, so their order does not depend on search order.
    GoPsiUtil.isTopLevelDeclaration(adjustedElement) -> usages.asSequence()
      .mapNotNull(GoNameSuggestionContextProviderFindTrimmedContextAdditionalContextsClosure)
      .filterNot { it == context }
      .distinct()
      .mapNotNull(GoNameSuggestionContextProviderFindTrimmedContextAdditionalContextsClosure3)
      .sorted()
    else -> emptySequence()
  }

  // The declaration's own context always comes first, then each usage context, separated by
  // newlines.
  val untrimmedContext = sequenceOf(context.text)
    .plus(usagesContext)
    .joinToString("\n")
  val trimmed = tokenizer.trim(untrimmedContext, MAX_TOKENS)
  // A blank trimmed result becomes null, so the caller returns no context.
  return trimmed.takeIf { it.isNotBlank() }
}

/**
 * Maps the element kind to a Go naming rule. Public elements get capital-first MixedCaps in the
 * variable, parameter, constant and fallback cases; for example, an exported constant gives
 * "single word, or several words in MixedCaps with capital first letter".
 */
@RequiresReadLock
private fun getNamingConvention(element: GoNamedElement): String {
  val mixedCaps = if (element.isPublic) "MixedCaps with capital first letter" else "mixedCaps with lowercase first letter"
  return when {
    element is GoPackageClause || element is GoImportSpec ->
      "all lowercase"
    element is GoLabelDefinition ->
      "MixedCaps with capital first letter"
    element is GoReceiver ->
      "one or two letter lowercase abbreviation for type"
    element is GoTypeParamDefinition ->
      "one or two CAPS letters, abbreviation for type"
    element is GoVarDefinition || element is GoParamDefinition ->
      "one or two letters, single word, or several words in $mixedCaps"
    element is GoConstDefinition ->
      "single word, or several words in $mixedCaps"
    else -> mixedCaps
  }
}

/**
 * Classifies the element for the prompt. Type parameters count as variables, and any kind not
 * listed throws an IllegalStateException through error.
 */
private fun getObjectType(element: GoNamedElement): ObjectType {
  return when {
    element is GoVarDefinition || element is GoTypeParamDefinition || element is GoParamDefinition -> ObjectType.VARIABLE
    element is GoReceiver -> ObjectType.RECEIVER
    element is GoConstDefinition -> ObjectType.CONSTANT
    element is GoFunctionDeclaration -> ObjectType.FUNCTION
    element is GoMethodSpec || element is GoMethodDeclaration -> ObjectType.METHOD
    element is GoFieldDefinition -> ObjectType.FIELD
    element is GoTypeSpec -> ObjectType.TYPE
    element is GoImportSpec -> ObjectType.ALIAS
    element is GoLabelDefinition -> ObjectType.LABEL
    element is GoPackageClause -> ObjectType.NAMESPACE
    else -> error("${element.javaClass.name} is not supported")
  }
}

/**
 * Each reference is rewritten through handleElementRename, and then the declaration's own name is
 * set to the same newName.
 */
@RequiresReadLock
private fun renameElementWithUsages(namedElement: GoNamedElement, usages: Collection<PsiReference>, newName: String) {
  usages.forEach { it.handleElementRename(newName) }
  namedElement.setName(newName)
}

/**
 * Gets the highlight-usages handler inside a read action, then searches only within element's
 * local scope. It returns an empty list when FindManager is not a FindManagerImpl or when no
 * handler exists.
 */
private suspend fun findUsagesOf(element: PsiElement, namedElement: GoNamedElement): Collection<PsiReference> {
  val handler = readAction {
    (FindManager.getInstance(namedElement.project) as? FindManagerImpl)?.findUsagesManager?.getFindUsagesHandler(namedElement, FindUsagesHandlerFactory.OperationMode.HIGHLIGHT_USAGES)
  }
  return handler?.findReferencesToHighlight(namedElement, LocalSearchScope(element)) ?: emptyList()
}

/**
 * Copies the element's whole file and finds the matching element in that copy; it returns null
 * when the copy is not a PsiFile.
 */
@RequiresReadLock
private fun <T : PsiElement> sameElementInFileCopy(element: T): T? {
  val copy = element.containingFile.copy() as? PsiFile ?: return null
  return PsiTreeUtil.findSameElementInCopy(element, copy)
}
