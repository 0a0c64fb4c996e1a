/*
 * Gathers extra code context for a PHP element attached to an LLM chat: its enclosing function,
 * class, file or statement, its immediate parent classes, its usages, and declarations that
 * references inside it resolve to. collectDependencies first reads the element and its project in
 * plain read actions, then runs each step in a smart read action through closure objects that
 * receive this collector. Entries gathered so far are handed to later steps, so code already
 * covered by a small snippet can be skipped. Files for which isInLibrarySource is true are left
 * out of parent classes and resolved declarations.
 */
package com.intellij.php.llm.context

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.context.ClassContextProvider
import com.intellij.ml.llm.context.MethodContextProvider
import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.ml.llm.core.chat.context.traverser.CodeDependencyCollector
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpClassHierarchyUtils
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.Statement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiRecursiveVisitor
import com.intellij.psi.PsiWalkingState
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefUtil
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.PhpClassMember
import com.jetbrains.php.lang.psi.elements.PhpReference

class PhpCodeDependencyCollector : CodeDependencyCollector {
  private val classContextProvider = ClassContextProvider()
  private val methodContextProvider = MethodContextProvider()
  /**
   * Passed as the limit to the top-level collectResolvedReferences, so at most 10 references are
   * resolved per element.
   */
  private val MAX_RESOLVED_REFERENCES = 10

  override suspend fun collectDependencies(chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition): Collection<ChatAttachmentWithSourcePosition> {
    // With the registry flag off, no dependencies are collected at all.
    if (!Registry.`is`("llm.chat.context.with.dependencies.php")) return emptyList()

    // If the attachment yields no PSI element, there is nothing to collect, so the result is
    // empty.
    val psiElement = readAction(PhpCodeDependencyCollectorCollectDependenciesPsiElementClosure(chatAttachmentWithSourcePosition)) ?: return emptyList()

    val project = readAction(PhpCodeDependencyCollectorCollectDependenciesProjectClosure(psiElement))
    val result = mutableListOf<ChatAttachmentWithSourcePosition>()
    val depth = chatAttachmentWithSourcePosition.depth

    // Each later step sees what was collected before it: the usage step and the last closure both
    // receive the current result list, so their order matters.
    result.addAll(smartReadAction(project, PhpCodeDependencyCollectorCollectDependenciesClosure2(this, psiElement, chatAttachmentWithSourcePosition, depth)))
    if (psiElement is PhpClass) {
      result.addAll(smartReadAction(project, PhpCodeDependencyCollectorCollectDependenciesClosure3(this, psiElement, depth)))
    }
    if (chatAttachmentWithSourcePosition.isInitialSymbol) {
      // Usages are searched only for the symbol the chat started from, not for dependencies found
      // along the way.
      result.addAll(collectUsages(project, psiElement, depth, result))
    }
    result.addAll(smartReadAction(project, PhpCodeDependencyCollectorCollectDependenciesClosure4(this, psiElement, depth, result)))

    return result;

  }

  /**
   * Only immediate parents are taken, a null answer counts as no parents, and parents in library
   * sources are dropped; each entry sits one level deeper than the given depth.
   */
  internal fun collectSuperClasses(phpClass: PhpClass, depth: Int): Collection<ChatAttachmentWithSourcePosition> {
    return (PhpClassHierarchyUtils.getImmediateParents(phpClass) ?: emptyList())
      .filter { !isInLibrarySource(it.containingFile) }
      .map {
        ChatAttachmentWithSourcePosition.createCodeContext(
          "`${it.name}` declaration ",
          it,
          depth + 1,
          containingClassSnippet(it)
        )
      }
  }

  /**
   * Only collected elements that still dereference and are small act as exclusion roots;
   * references resolving inside them are skipped. The label uses the reference name and falls back
   * to its text, and unlike the other steps the depth is not increased.
   */
  internal fun collectResolvedReferences(psiElement: PsiElement, depth: Int, collected: Collection<ChatAttachmentWithSourcePosition>) =
    collectResolvedReferences(
      psiElement,
      collected.mapNotNull { it.psiElementPointer.dereference() }.filter { isSmallCodeSnippet(it.text) },
      MAX_RESOLVED_REFERENCES
    ).map { entry ->
      ChatAttachmentWithSourcePosition.createCodeContext(
        "`${entry.key.name ?: entry.key.text}` declaration :",
        entry.value,
        depth
      )
    }

  /**
   * Runs the closure to completion on the calling thread, so the non-suspend helpers of this class
   * can use it.
   */
  private fun isSmallCodeSnippet(text: String) = runBlockingCancellable(PhpCodeDependencyCollectorIsSmallCodeSnippetClosure(text))

  /**
   * withSelf turns off strict matching, so the element itself may count as its own function, class
   * or statement. A method inside a class gives two entries, one for the method and one for the
   * class; the file or statement is used only when neither exists.
   */
  internal fun collectParentPsiElements(psiElement: PsiElement, name: String, depth: Int, withSelf: Boolean): Collection<ChatAttachmentWithSourcePosition> {
    val result = mutableListOf<ChatAttachmentWithSourcePosition>()
    val containingFunction = PsiTreeUtil.getParentOfType(psiElement, Function::class.java, !withSelf)
    val functionType = if (containingFunction is Method) "method" else "function"
    if (containingFunction != null) {
      result.add(
        ChatAttachmentWithSourcePosition.createCodeContext(
          "Containing $functionType for $name",
          containingFunction,
          depth + 1,
          containingFunctionSnippet(containingFunction))
      )
    }
    val containingClass = PsiTreeUtil.getParentOfType(psiElement, PhpClass::class.java, !withSelf)
    if (containingClass != null) {
      result.add(
        ChatAttachmentWithSourcePosition.createCodeContext(
          "Containing class for $name",
          containingClass,
          depth + 1,
          containingClassSnippet(containingClass))
      )
    }
    if (containingFunction == null && containingClass == null) {
      val text = psiElement.containingFile.text
      if (isSmallCodeSnippet(text)) {
        result.add(ChatAttachmentWithSourcePosition.createCodeContext(
          "Containing file for $name",
          psiElement.containingFile,
          depth + 1))
      } else {
        // A large file with no enclosing statement adds nothing.
        val statement = PsiTreeUtil.getParentOfType(psiElement, Statement::class.java, !withSelf)
        if (statement != null) {
          result.add(
            ChatAttachmentWithSourcePosition.createCodeContext(
              "Containing statement for $name",
              statement,
              depth + 1)
          )
        }
      }
    }
    return result
  }

  /**
   * A small function is sent in full; a large one, or one whose text is null, is summarised by the
   * method context provider.
   */
  private fun containingFunctionSnippet(function: Function) =
    function.text?.takeIf { isSmallCodeSnippet(it) }
      ?: methodContextProvider.from(function).toQuery()

  /**
   * Same rule as containingFunctionSnippet, using the class context provider for large classes.
   */
  private fun containingClassSnippet(containingClass: PhpClass) =
    containingClass.text?.takeIf { isSmallCodeSnippet(it) }
      ?: classContextProvider.from(containingClass).toQuery()

  /**
   * The search runs under a cancellable background progress titled from the bundle, and it
   * receives the entries collected so far.
   */
  internal suspend fun collectUsages(project: Project,
                                     element: PsiElement,
                                     depth: Int,
                                     collected: Collection<ChatAttachmentWithSourcePosition>): List<ChatAttachmentWithSourcePosition> =
    withBackgroundProgress(
      project,
      LLMBundle.message("code.context.collector.progress.searching.for.usage.examples.title"),
      true,
      PhpCodeDependencyCollectorCollectUsagesClosure2(project, element, this@PhpCodeDependencyCollector, collected, depth)
    )

  /**
   * True when the element lies inside, or is, any collected element whose text is small; large
   * collected elements never match.
   */
  internal fun containsPsiElement(collected: Collection<ChatAttachmentWithSourcePosition>, psiElement: PsiElement) =
    collected.mapNotNull { it.psiElementPointer.dereference() }
      .filter { isSmallCodeSnippet(it.text) }
      .any { PsiTreeUtil.isAncestor(it, psiElement, false) }

}

/**
 * Returns the references in visit order, each mapped to one resolved target. If multiResolve keeps
 * several targets, each assignment overwrites the last, so only the final one remains.
 */
fun collectResolvedReferences(psiElement: PsiElement, collected: Collection<PsiElement>, limit: Int): Map<PhpReference, PsiElement> {
  val resolvedReferences = linkedMapOf<PhpReference, PsiElement>()
  psiElement.accept(object : PsiElementVisitor(), PsiRecursiveVisitor {
    // The walking state drives the recursion: elementStarted descends into children, and
    // stopWalking ends the whole walk.
    private val walkingState = object : PsiWalkingState(this) {}

    override fun visitElement(element: PsiElement) {
      // The check runs before an element is handled, so the walk stops once the map holds limit
      // entries.
      if (resolvedReferences.size >= limit) {
        walkingState.stopWalking()
        return
      }
      if (element is PhpReference) {
        visitPhpReference(element)
      }
      // Without this call the visitor would not recurse past the root element.
      walkingState.elementStarted(element)
    }

    private fun visitPhpReference(phpReference: PhpReference) {
      // A reference that already has an entry is not resolved again.
      if (phpReference in resolvedReferences) return
      // Order matters for the class filter: if `new Foo()` is visited before `$x->bar()`, Foo::bar
      // is skipped because Foo is already a value; in the reverse order both are kept.
      if (phpReference is MemberReference || phpReference is ClassReference || phpReference is FunctionReference) {
        // Skip members of already collected classes, library code and declarations inside the collected elements
        phpReference.multiResolve(false)
          .mapNotNull { it.element }
          .filterNot { (it as? PhpClassMember)?.containingClass?.let { resolvedReferences.values.contains(it) } == true }
          .filterNot { isInLibrarySource(it.containingFile) }
          .filterNot { s -> collected.any { PsiTreeUtil.isAncestor(it, s, false) } }
          .forEach { resolvedReferences[phpReference] = it }
      }
    }
  })
  return resolvedReferences
}

/**
 * A null file, or one without a virtual file, is treated as not being library source.
 */
private fun isInLibrarySource(psiFile: PsiFile?): Boolean =
  psiFile?.virtualFile?.let { PhpRefUtil.isInLibrarySource(psiFile, it) } ?: false
