/*
 * Gathers extra chat context for a JavaScript or TypeScript attachment: the declarations its
 * references resolve to, its enclosing function and class, and, for the initial symbol, subclasses
 * and usage examples. collectDependencies is the entry point. It returns nothing unless a registry
 * flag is on. Otherwise it runs the usage search under a cancellable progress dialog, then
 * resolves references and collects containing elements in one read action. Every helper appends to
 * one shared mutable list, so results appear in that call order. Snippets under 3000 characters
 * are inlined as markdown code, and larger ones fall back to the method, class or variable context
 * providers.
 */
package com.intellij.ml.llm.javascript.context

import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding
import com.intellij.lang.javascript.presentable.JSNamedElementKind
import com.intellij.lang.javascript.presentable.JSNamedElementPresenter
import com.intellij.lang.javascript.psi.JSArgumentList
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSField
import com.intellij.lang.javascript.psi.JSFieldVariable
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSSourceElement
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGenericOrMappedTypeParameter
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil
import com.intellij.lang.javascript.psi.resolve.JSResolveResult
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil
import com.intellij.lang.javascript.psi.util.JSUtils
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.context.ClassContextProvider
import com.intellij.ml.llm.context.MethodContextProvider
import com.intellij.ml.llm.context.VariableContextProvider
import com.intellij.ml.llm.core.chat.context.wrapCodeIntoMarkdownSnippet
import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.ml.llm.core.chat.context.traverser.CodeDependencyCollector
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.readAction
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.impl.source.tree.LeafElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentOfTypes
import com.intellij.util.Processor

/**
 * Holds no state; every call builds and returns a fresh list.
 */
class JSCodeDependencyCollector : CodeDependencyCollector {

  override suspend fun collectDependencies(chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition): Collection<ChatAttachmentWithSourcePosition> {
    // When the flag is off nothing is collected at all, not even the containing elements.
    if (!Registry.`is`("llm.chat.context.with.dependencies.javascript")) return emptyList()

    // Dereferencing needs a read action; if the pointer's element is gone, the result is empty.
    val psiElement = readAction { chatAttachmentWithSourcePosition.psiElementPointer.dereference() } ?: return emptyList()

    val declarations: MutableList<ChatAttachmentWithSourcePosition> = mutableListOf()

    // Inheritors and usage examples are searched only for the initial symbol.
    if (chatAttachmentWithSourcePosition.isInitialSymbol) {
      // references search can take a lot of time
      val project = readAction { psiElement.project }
      // Runs synchronously behind a cancellable progress dialog. The inner read action is needed
      // because the search reads PSI and indexes. Validity is checked again because the element
      // may change between the two read actions.
      ProgressManager.getInstance().runProcessWithProgressSynchronously({
                                                                          ApplicationManager.getApplication().runReadAction {
                                                                            if (psiElement.isValid) collectUsages(psiElement, chatAttachmentWithSourcePosition, declarations)
                                                                          }
                                                                        },
                                                                        LLMBundle.message("code.context.collector.progress.searching.for.usage.examples"),
                                                                        true,
                                                                        project)
    }

    // Any usages come first in the list, then resolved declarations, then containing elements.
    readAction {
      // collect declarations of resolved references
      collectAndResolveReferences(psiElement, chatAttachmentWithSourcePosition, declarations)
      // collect functions/class containing the original element
      collectContainingPsiElements(psiElement, chatAttachmentWithSourcePosition, declarations)
    }

    return declarations
  }

  /**
   * Walks every reference expression under scope, nested ones included, and adds a code context
   * for each one that resolves to a named element. Duplicates are kept, so a name referenced three
   * times yields three entries.
   */
  internal fun collectAndResolveReferences(
    scope: PsiElement,
    chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition,
    declarations: MutableList<ChatAttachmentWithSourcePosition>,
  ) {
    scope.accept(object : JSRecursiveWalkingElementVisitor() {
      override fun visitJSReferenceExpression(node: JSReferenceExpression) {
        super.visitJSReferenceExpression(node)
        val psiElement = resolveReference(node, scope)
        if (psiElement is PsiNamedElement) {
          // Falls back to the whole reference text when it has no name.
          val referenceName = node.referenceName ?: node.text
          declarations.add(
            ChatAttachmentWithSourcePosition.createCodeContext("`${referenceName}` declaration",
                                                               psiElement,
                                                               chatAttachmentWithSourcePosition,
                                                               createTextSnippetForDeclaration(psiElement)
            )
          )
        }
      }
    })
  }

  /**
   * Returns the declaration a reference should contribute, or null. Implicit elements are replaced
   * by their parent, constructors by their class, and kinds filtered by skipDeclaration are
   * dropped. In project files outside libraries, empty elements and declarations strictly inside
   * scope are excluded. For any other file, a local stub-based resolution by name is returned
   * instead.
   */
  private fun resolveReference(
    node: JSReferenceExpression,
    scope: PsiElement,
  ): PsiElement? {
    val resolveResult = JSResolveResult.resolveReference(node)
    // Only the first resolve result is used, so other candidates of an ambiguous reference are
    // ignored.
    var psiElement = resolveResult.firstOrNull()
    if (psiElement is JSImplicitElement) {
      psiElement = psiElement.parent
    }

    if (psiElement is JSFunction && psiElement.isConstructor) psiElement = JSUtils.getMemberContainingClass(psiElement)

    if (psiElement == null || psiElement.skipDeclaration()) {
      return null
    }
    val virtualFile = psiElement.containingFile?.virtualFile
    return if (virtualFile != null && ProjectFileIndex.getInstance(node.project).isInProject(
        virtualFile) && !ProjectFileIndex.getInstance(node.project).isInLibrary(virtualFile)) {
      // The strict check excludes only descendants, so a reference to scope itself, such as a
      // recursive call to the attached function, is kept.
      if (psiElement.textLength == 0 || PsiTreeUtil.isAncestor(scope, psiElement, true)) null else psiElement
    }
    else {
      // This branch applies no skipDeclaration or ancestor check to the locally resolved element.
      JSStubBasedPsiTreeUtil.resolveReferenceLocally(node, node.referenceName)
    }
  }

  /**
   * Filters out low-value declarations: parameters, type parameters, fields not initialized with a
   * function expression, and variables whose initializer is not a call, function expression or
   * object literal. For example, const n = 1 is skipped, while const api = createApi() is kept.
   */
  private fun PsiElement.skipDeclaration(): Boolean {
    return when (this) {
      is JSParameter -> true
      is TypeScriptGenericOrMappedTypeParameter -> true
      is JSField -> this.getInitializerOrStub() !is JSFunctionExpression
      is JSVariable -> {
        // For destructuring, the destructured initializer decides, so const { a } = load() is
        // kept. A variable with no initializer is skipped.
        val initializer = JSDestructuringUtil.getNearestDestructuringInitializer(this) ?: this.initializerOrStub ?: return true
        initializer !is JSCallExpression && initializer !is JSFunctionExpression && initializer !is JSObjectLiteralExpression
      }
      else -> false
    }
  }

  /**
   * Returns early in dumb mode, because the reference search and inheritor lookup need indexes. It
   * also returns for elements without a name.
   */
  private fun collectUsages(
    psiElement: PsiElement,
    chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition,
    declarations: MutableList<ChatAttachmentWithSourcePosition>,
  ) {
    val project = psiElement.project
    if (DumbService.isDumb(project)) return
    if (psiElement !is PsiNamedElement) return

    collectClassInheritors(psiElement, declarations, chatAttachmentWithSourcePosition)
    collectRegularUsages(psiElement, declarations, chatAttachmentWithSourcePosition)
  }

  /**
   * Adds at most five direct subclasses that have a name, each with its declaration snippet.
   */
  private fun collectClassInheritors(psiElement: PsiElement,
                                     declarations: MutableList<ChatAttachmentWithSourcePosition>,
                                     chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition) {
    if (psiElement is JSClass) {
      //do not collect anonymous classes

      JSInheritanceUtil.findDirectSubClasses(psiElement).asSequence()
        .filter { it.name != null }
        .take(5)
        .forEach {
          declarations.add(
            ChatAttachmentWithSourcePosition.createCodeContext("`${it.name}` declaration",
                                                               it,
                                                               chatAttachmentWithSourcePosition,
                                                               createTextSnippetForDeclaration(it)
            )
          )
        }
    }
  }

  /**
   * Adds at most ten usage examples from a search over all scope. Each is hidden context holding
   * only the referencing element, labelled with the declaration's description.
   */
  private fun collectRegularUsages(psiElement: PsiNamedElement,
                                   declarations: MutableList<ChatAttachmentWithSourcePosition>,
                                   chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition) {
    val elementName = psiElement.describeDeclaration()
    var count = 0
    ReferencesSearch.search(psiElement, GlobalSearchScope.allScope(psiElement.project), true)
      .forEach(Processor {
        // The cancellation check lets the progress dialog abort a long search.
        ProgressManager.checkCanceled()
        // Returning false ends the search once ten examples have been added. References skipped in
        // extends lists do not count toward the limit.
        if (count >= 10) return@Processor false
        // A reference inside an extends/implements list is skipped and the search continues.
        // Subclasses are covered by collectClassInheritors.
        if (it.element.parent.isExtendsOrImplementsList()) return@Processor true
        declarations.add(ChatAttachmentWithSourcePosition.createHiddenContext("$elementName usage example", it.element, chatAttachmentWithSourcePosition))
        count++
        return@Processor true
      })
  }

  /**
   * Uses the presenter's kind and short name when the element kind is known; otherwise it gives
   * the bare name in backticks, such as `foo`.
   */
  private fun PsiNamedElement.describeDeclaration(): String {
    val kind = JSNamedElementKind.kind(this)
    return if (kind != JSNamedElementKind.UNKNOWN) {
      JSNamedElementPresenter(this).describeWithShortName()
    }
    else "`${getName()}`"
  }

  /**
   * True only when the reference's parent is a member of an extends or implements list; null gives
   * false.
   */
  private fun PsiElement?.isExtendsOrImplementsList(): Boolean {
    return (this is JSReferenceListMember)
  }

  /**
   * Adds the topmost enclosing named function and the nearest enclosing class. For a bare initial
   * expression outside both, it adds the nearest enclosing source element instead.
   */
  internal fun collectContainingPsiElements(psiElement: PsiElement,
                                            chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition,
                                            declarations: MutableList<ChatAttachmentWithSourcePosition>) {
    val containingFunction = psiElement.findTopmostContainingFunction()
    if (containingFunction != null) {
      val elementKind = JSNamedElementPresenter(containingFunction).describeElementKind()
      declarations.add(
        ChatAttachmentWithSourcePosition.createCodeContext("Containing $elementKind of ${chatAttachmentWithSourcePosition.chatAttachment.name}",
                                                           containingFunction,
                                                           chatAttachmentWithSourcePosition,
                                                           containingFunction.containingMethodSnippet()
        )
      )
    }

    // The class is looked up separately from the function, so an element inside a method yields
    // both the method and its class.
    val containingClass = PsiTreeUtil.getParentOfType(psiElement, JSClass::class.java, true)
    if (containingClass != null) {
      declarations.add(
        ChatAttachmentWithSourcePosition.createCodeContext("Containing class of ${chatAttachmentWithSourcePosition.chatAttachment.name}",
                                                           containingClass,
                                                           chatAttachmentWithSourcePosition,
                                                           containingClass.containingClassSnippet()
        )
      )
    }

    // This fallback applies only when neither a function nor a class encloses the expression or
    // leaf, so top-level code still gets some surrounding context.
    if (chatAttachmentWithSourcePosition.isInitialSymbol &&
        (psiElement is JSExpression || psiElement is LeafElement)  //catch normal and broken expressions
        && containingFunction == null && containingClass == null) {
      // Float partial structures:
      // Cases:
      // 1) var a = 1 <- declaration statement
      // 2) import { x } from '...' <- imported binding
      // 3) foo(x, y) <- argument list
      // 4) 1 + 1 + a +<broken expression> <- expression
      val enclosingElement = psiElement.parentOfTypes(JSSourceElement::class) as? JSSourceElement ?: return
      // Unlike the other entries, this one is attached without a prepared snippet.
      declarations.add(
        ChatAttachmentWithSourcePosition.createCodeContext("Enclosing element of ${chatAttachmentWithSourcePosition.chatAttachment.name}",
                                                           enclosingElement,
                                                           chatAttachmentWithSourcePosition
        )
      )
    }
  }

  /**
   * Climbs past function expressions to the first enclosing function that is not an expression. If
   * only expressions enclose the element, the outermost one is returned. For a callback inside
   * method m(), the result is m.
   */
  private fun PsiElement.findTopmostContainingFunction(): JSFunction? {
    var containingFunction: JSFunction? = PsiTreeUtil.getParentOfType(this, JSFunction::class.java, true)
    while (containingFunction != null && containingFunction is JSFunctionExpression) {
      val function: JSFunction = PsiTreeUtil.getParentOfType(containingFunction, JSFunction::class.java, true) ?: break
      containingFunction = function
    }
    return containingFunction
  }

  /**
   * Picks a snippet by kind. Functions, classes, field variables and import parts get widened
   * context, and anything else is its own text.
   */
  private fun createTextSnippetForDeclaration(element: PsiNamedElement): String {
    return when (element) {
      is JSFunction -> element.containingMethodSnippet()
      is JSClass -> element.containingClassSnippet()
      is JSFieldVariable -> element.containingVariableSnippet()
      is ES6ImportedBinding -> element.containingVariableSnippet()
      is ES6ImportSpecifierAlias -> element.containingVariableSnippet()
      is ES6ImportSpecifier -> element.containingVariableSnippet()
      else -> wrapCodeIntoMarkdownSnippet(element.jsDialectAwareLanguageString(), element.text)
    }
  }

  @Suppress("USELESS_CAST")
  private fun JSFunction.containingMethodSnippet(): String {
    // A function expression assigned to a field variable is shown through that variable's snippet.
    // An unassigned one, such as a callback argument, is shown with its surrounding call.
    if (this is JSFunctionExpression) {
      val parent = this.elementAssignedTo
      if (parent is JSFieldVariable) {
        return parent.containingVariableSnippet()
      }
      if (parent == null) {
        // Climbs past argument lists and calls. For foo(bar(function(){})), the container is
        // whatever holds the outer foo call, such as its statement.
        val container = PsiTreeUtil.skipParentsOfType(this as PsiElement?, JSArgumentList::class.java, JSCallExpression::class.java)
        if (container != null && container.textLength < 3000) {
          return wrapCodeIntoMarkdownSnippet(container.jsDialectAwareLanguageString(), container.text)
        }
      }
    }
    // 3000 characters is the cutoff for inlining text; longer functions go through the method
    // context provider.
    if (textLength < 3000)
      return wrapCodeIntoMarkdownSnippet(jsDialectAwareLanguageString(), text)
    else return MethodContextProvider().from(this as PsiElement).toQuery()
  }

  private fun JSClass.containingClassSnippet(): String {
    if (this.textLength < 3000) {
      return wrapCodeIntoMarkdownSnippet(this.jsDialectAwareLanguageString(), this.text)
    }
    return ClassContextProvider().from(this).toQuery()
  }

  /**
   * Widens the snippet to the whole destructuring declaration, a var statement with one
   * declaration, or the import declaration, so it shows const x = 1 rather than just x = 1. A var
   * statement with several declarations keeps only this variable.
   */
  private fun PsiElement.containingVariableSnippet(): String {
    var context: PsiElement = this
    val parent = this.parent
    when {
      JSDestructuringUtil.isDestructuring(parent) -> {
        JSDestructuringUtil.getParentSkippingDestructuring(this as JSElement)?.let { context = it }
      }
      parent is JSVarStatement && parent.declarations.size == 1 -> context = parent
      this is ES6ImportedBinding || this is ES6ImportSpecifierAlias || this is ES6ImportSpecifier -> {
        PsiTreeUtil.getParentOfType(this, ES6ImportDeclaration::class.java, true)?.let { context = it }
      }
    }
    // The size check uses the widened context, but the fallback provider is built from the element
    // itself.
    if (context.textLength < 3000)
      return wrapCodeIntoMarkdownSnippet(context.jsDialectAwareLanguageString(), context.text)
    else return VariableContextProvider().from(this as PsiElement).toQuery()
  }
}
