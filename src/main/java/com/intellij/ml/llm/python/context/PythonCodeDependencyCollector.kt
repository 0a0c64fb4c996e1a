/*
 * Gathers Python code related to a chat attachment: usage examples of the symbol, the class and
 * function that enclose it, and definitions of the functions and classes its code calls or
 * references. collectDependencies does nothing unless a registry flag is on and the attachment's
 * pointer resolves to a Python element. The usage search runs only for the initial symbol,
 * blocking under a cancellable progress. Enclosing declarations and reference resolution then run
 * in one read action. Every helper appends to one shared list, so results come in that order.
 */
package com.intellij.ml.llm.python.context

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition.Companion.createCodeContext
import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition.Companion.createHiddenContext
import com.intellij.ml.llm.core.chat.context.traverser.CodeDependencyCollector
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.readAction
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.ElementDescriptionUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.usageView.UsageViewTypeLocation
import com.intellij.util.Processor
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.psi.PyAssignmentStatement
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyNamedParameter
import com.jetbrains.python.psi.PyRecursiveElementVisitor
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.PyTargetExpression
import com.jetbrains.python.psi.PyUtil

internal class PythonCodeDependencyCollector : CodeDependencyCollector {
  override suspend fun collectDependencies(
    chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition,
  ): Collection<ChatAttachmentWithSourcePosition> {

    if (!Registry.`is`("llm.chat.context.with.dependencies.python")) return emptyList()

    val attachments = mutableListOf<ChatAttachmentWithSourcePosition>()

    // A pointer that no longer resolves, or that points to a non-Python element, ends collection
    // with an empty list.
    val psiElement = readAction {
      chatAttachmentWithSourcePosition
        .psiElementPointer
        .dereference()
        ?.takeIf { it.language is PythonLanguage }
    } ?: return attachments

    if (chatAttachmentWithSourcePosition.isInitialSymbol) {
      ProgressManager.getInstance().runProcessWithProgressSynchronously({
        ApplicationManager.getApplication().runReadAction {
          // Validity is checked again because the PSI may change between the two read actions.
          // Only named elements can be searched for references.
          if (psiElement.isValid && chatAttachmentWithSourcePosition.isInitialSymbol && psiElement is PsiNamedElement) {
            collectUsages(psiElement, attachments, chatAttachmentWithSourcePosition)
          }
        }
      }, LLMBundle.message("code.context.collector.progress.searching.for.usage.examples"), true, psiElement.project)
    }

    readAction {
      // The element can be invalidated after the usage search, so it is checked again in this read
      // action.
      if (!psiElement.isValid) return@readAction

      collectExternalPsiElements(psiElement, chatAttachmentWithSourcePosition, attachments)

      // Resolving references needs indexes, so it is skipped in dumb mode, while the
      // enclosing-declaration lookup above only walks parents and still runs.
      if (!DumbService.isDumb(psiElement.project)) {
        collectAndResolveReferences(psiElement, attachments, chatAttachmentWithSourcePosition)
      }
    }

    return attachments
  }

  private fun collectAndResolveReferences(
    psiElement: PsiElement?,
    attachments: MutableList<ChatAttachmentWithSourcePosition>,
    chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition,
  ) {
    // The super calls come first, so children are handled before their parent and inner
    // definitions are added before outer ones. A callee is visited both as a reference expression
    // and through its call, so one definition can be added twice under different labels.
    psiElement?.accept(object : PyRecursiveElementVisitor() {
      override fun visitPyCallExpression(expression: PyCallExpression) {
        super.visitPyCallExpression(expression)

        val callee = expression.callee
        val reference = callee?.reference

        val resolve = reference?.resolve()
        addResolvedElement(expression.text, resolve)
      }

      override fun visitPyReferenceExpression(expression: PyReferenceExpression) {
        super.visitPyReferenceExpression(expression)
        // Only the first multiResolve result is used when a name is ambiguous.
        val references = expression.reference.multiResolve(false)
        val resolveElement = references.firstOrNull()?.element

        addResolvedElement(expression.text, resolveElement)
      }

      // The label is the expression's own text: a call foo(1) yields "foo(1) definition:", and its
      // callee foo yields "foo definition:".
      private fun addResolvedElement(declarationName: String, element: PsiElement?) {
        var resolved: PsiElement? = element ?: return

        // Don't add project symbols in out of project files (libraries)
        if (ProjectFileIndex.getInstance(element.project).isInLibrary(element.containingFile.virtualFile)) return
        // A constructor call such as Foo() resolves to Foo.__init__, so the result is lifted to
        // the enclosing class and Foo's signature is attached.
        if (PyUtil.isInitOrNewMethod(resolved)) {
          resolved = PsiTreeUtil.getParentOfType(resolved, PyClass::class.java, false)
        }

        // Other resolved kinds, such as variables, parameters or modules, add nothing.
        when (resolved) {
          is PyFunction -> addFunction(declarationName, resolved)
          is PyClass -> addClass(declarationName, resolved)
        }
      }

      private fun addClass(declarationName: String, clazz: PyClass) {
        val classSignature = PythonContextUtils.getClassSignatureMarkdownSnippet(clazz)
        attachments += createCodeContext(
          "$declarationName definition:", clazz, chatAttachmentWithSourcePosition, classSignature
        )
      }

      fun addFunction(declarationName: String, function: PyFunction) {
        val functionSignature = PythonContextUtils.getFunctionSignatureMarkdownSnippet(function)
        attachments += createCodeContext(
          "$declarationName definition:", function, chatAttachmentWithSourcePosition, functionSignature
        )
      }

      // Parameters are skipped, and for an assignment target the whole assignment statement is
      // attached.
      fun addTargetExpression(declarationName: String, targetExpression: PyTargetExpression) {
        val parent = targetExpression.parent
        if (parent is PyNamedParameter) {
          return
        }
        if (parent is PyAssignmentStatement) {
          attachments += createCodeContext(
            "$declarationName definition:", parent
            , chatAttachmentWithSourcePosition
          )
        }
      }
    })
  }

  /**
   * The strict flag equals isInitialSymbol. For the initial symbol, a selected class or function
   * is not reported as its own container. For other attachments, the element itself can match. A
   * class container is attached as a signature without method bodies, and a function container is
   * attached in full.
   */
  private fun collectExternalPsiElements(psiElement: PsiElement, chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition, attachments: MutableList<ChatAttachmentWithSourcePosition>) {
    PsiTreeUtil.getParentOfType(psiElement, PyClass::class.java, chatAttachmentWithSourcePosition.isInitialSymbol)?.let {
      attachments += createCodeContext(
        "Containing class for ${chatAttachmentWithSourcePosition.chatAttachment.name}", it
        , chatAttachmentWithSourcePosition
        , PythonContextUtils.getClassSignatureMarkdownSnippet(it)
      )
    }

    PsiTreeUtil.getParentOfType(psiElement, PyFunction::class.java, chatAttachmentWithSourcePosition.isInitialSymbol)?.let {
      attachments += createCodeContext(
        "Containing function for ${chatAttachmentWithSourcePosition.chatAttachment.name}", it
        , chatAttachmentWithSourcePosition
      )
    }
  }

  private fun collectUsages(
    declaration: PsiNamedElement,
    attachments: MutableList<ChatAttachmentWithSourcePosition>,
    chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition,
  ) {
    val project = declaration.project
    if (DumbService.isDumb(project)) return

    // Limit the number of collected usage examples
    var counter = 0
    // The search covers project files only. Returning false from the processor stops it, and
    // checkCanceled lets the progress dialog cancel it.
    ReferencesSearch.search(declaration, GlobalSearchScope.projectScope(declaration.project)).forEach(
      Processor<PsiReference> { reference ->
        ProgressManager.checkCanceled()
        // The check runs before adding, so up to 11 examples are kept: counts 0 through 10 pass,
        // and the reference met at count 11 stops the search.
        if (counter > 10) return@Processor false

        // A declaration without a name adds nothing and is not counted, so the search continues.
        declaration.name?.let {
          attachments += createHiddenContext(
            "${ElementDescriptionUtil.getElementDescription(declaration, UsageViewTypeLocation.INSTANCE)} ${declaration.name} usage example",
            reference.element, chatAttachmentWithSourcePosition)

          counter++
        }

        return@Processor true
      }
    )
  }

}
