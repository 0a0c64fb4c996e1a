/*
 * Gathers related Java code as extra chat attachments for one attachment whose element is written
 * in Java. collectDependencies first resolves the element in a read action. For the initial symbol
 * it then runs a usage search under a 5-second timeout and a background progress. For a method,
 * that search collects reference sites; for a class, it collects inheritors, other references and
 * the targets of its extends and implements lists. A second read action then adds the containing
 * method and class and the resolved declarations referenced inside the element. Every helper
 * appends to one shared output list, so usage results come first, then containing declarations,
 * then references; resolveReference keeps only methods and classes outside libraries.
 */
package com.intellij.ml.llm.java.context

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.context.ClassContextProvider
import com.intellij.ml.llm.context.MethodContextProvider
import com.intellij.ml.llm.core.chat.context.logger
import com.intellij.ml.llm.core.chat.context.wrapCodeIntoMarkdownSnippet
import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.ml.llm.core.chat.context.traverser.CodeDependencyCollector
import com.intellij.openapi.application.readAction
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.psi.JavaRecursiveElementVisitor
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceExpression
import com.intellij.psi.PsiReferenceList
import com.intellij.psi.PsiTypeParameter
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.DirectClassInheritorsSearch
import com.intellij.psi.search.searches.MethodReferencesSearch
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.Processor
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

private const val JAVA_MARKDOWN_TAG = "java"

/**
 * Collects usages, references, containing declarations and inheritance of symbols from the traverser.
 * For instance extracts super classes and inheritors of a class, or usage examples of a method.
 */
class JavaCodeDependencyCollector : CodeDependencyCollector {
  /**
   * Size cap on the shared result set while inheritors are added; since inheritors go first into
   * an empty set, at most 5 of them are kept.
   */
  private val MAX_INHERITOR_ATTACHMENTS = 5
  /**
   * Cap on the same set checked while other references are added, so they fill what the inheritors
   * left, e.g. 3 inheritors leave room for 7 more additions.
   */
  private val MAX_ATTACHMENTS_TOTAL = 10

  /**
   * Returns an empty list when the registry flag is off or the element no longer resolves or is
   * not Java; otherwise returns the list that all helpers filled.
   */
  override suspend fun collectDependencies(attachment: ChatAttachmentWithSourcePosition): Collection<ChatAttachmentWithSourcePosition> {
    if (!Registry.`is`("llm.chat.context.with.dependencies.java")) return emptyList()
    val psiElement = readAction(JavaCodeDependencyCollectorCollectDependenciesPsiElementClosure(attachment)) ?: return emptyList()
    val output = mutableListOf<ChatAttachmentWithSourcePosition>()
    if (attachment.isInitialSymbol) {
      val project = readAction(JavaCodeDependencyCollectorCollectDependenciesProjectClosure(psiElement))
      // Milliseconds; entries the search added before the timeout stay in output because the list
      // is mutated in place.
      val timeout = 5000L
      try {
        // at most 5 sec
        withTimeout(timeout, JavaCodeDependencyCollectorCollectDependenciesClosure2(this, project, psiElement, attachment, output))
      }
      catch (e: TimeoutCancellationException) {
        // The timeout is swallowed rather than rethrown, so the containing-declaration and
        // reference step below still runs with whatever usages were found.
        logger.info("Usages search timed out with timeout=$timeout")
      }
    }
    // Runs for every attachment, initial or not, and after the usage search, so its entries follow
    // the usage results.
    readAction(JavaCodeDependencyCollectorCollectDependenciesClosure3(psiElement, this, attachment, output))
    return output
  }

  /**
   * Runs the usage search under a cancellable background progress whose title comes from the
   * bundle; cancelling it or hitting the caller's timeout stops the searches at their
   * checkCanceled calls.
   */
  internal suspend fun searchForUsageExamples(project: Project,
                                              psiElement: PsiElement,
                                              attachment: ChatAttachmentWithSourcePosition,
                                              output: MutableList<ChatAttachmentWithSourcePosition>) {
    withBackgroundProgress(project, LLMBundle.message("code.context.collector.progress.searching.for.usage.examples.title"), true,
                           JavaCodeDependencyCollectorSearchForUsageExamplesClosure2(project, psiElement, this, attachment, output))
  }

  /**
   * Walks the whole subtree and, for each reference that resolveReference accepts, adds the target
   * declaration labelled with the reference text. The super call runs first, so nested references
   * are added before the enclosing one. The list keeps every hit, so a declaration referenced
   * twice is added twice.
   */
  internal fun collectAndResolveReferences(psiElement: PsiElement,
                                           output: MutableList<ChatAttachmentWithSourcePosition>,
                                           chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition) {
    psiElement.accept(object : JavaRecursiveElementVisitor() {
      override fun visitReferenceExpression(expression: PsiReferenceExpression) {
        super.visitReferenceExpression(expression)
        val resolvedElement = resolveReference(expression) ?: return
        // Resolved elements without text are skipped.
        resolvedElement.text ?: return
        output.add(ChatAttachmentWithSourcePosition.createCodeContext(
          "${expression.text} declaration",
          resolvedElement,
          chatAttachmentWithSourcePosition
        ))
      }

      override fun visitReferenceElement(reference: PsiJavaCodeReferenceElement) {
        super.visitReferenceElement(reference)
        val resolvedElement = resolveReference(reference) ?: return
        resolvedElement.text ?: return
        output.add(ChatAttachmentWithSourcePosition.createCodeContext(
          "${reference.text} declaration",
          resolvedElement,
          chatAttachmentWithSourcePosition
        ))
      }
    })
  }

  /**
   * Searches need the indexes, so nothing is added in dumb mode. Methods get reference sites only
   * when initial. Classes get inheritors and references when initial, and the declarations of
   * their extends and implements targets in every case.
   */
  internal fun collectUsages(psiElement: PsiElement,
                             chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition,
                             output: MutableList<ChatAttachmentWithSourcePosition>) {
    val project = psiElement.project
    if (DumbService.isDumb(project)) return
    if (psiElement is PsiMethod && chatAttachmentWithSourcePosition.isInitialSymbol) {
      val examples = collectMethodUsageExamples(psiElement, chatAttachmentWithSourcePosition)
      output.addAll(examples)
    }
    if (psiElement is PsiClass) {
      if (chatAttachmentWithSourcePosition.isInitialSymbol) {
        output.addAll(collectClassUsageExamples(psiElement, chatAttachmentWithSourcePosition))
      }
      addImplementsExtendsInterfaces(output, psiElement, chatAttachmentWithSourcePosition)
    }
  }

  /**
   * With strict set for the initial symbol, the element itself is never reported. For other
   * attachments a method or class counts as its own container. For example, a non-initial method
   * foo is reported as the containing method of itself. Method and class are looked up
   * independently, so a statement inside method m of class C yields both m and C.
   */
  internal fun collectContainingPsiElements(psiElement: PsiElement,
                                            chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition,
                                            output: MutableList<ChatAttachmentWithSourcePosition>) {
    val strict = chatAttachmentWithSourcePosition.isInitialSymbol
    val parentMethod = PsiTreeUtil.getParentOfType(psiElement, PsiMethod::class.java, strict)
    if (parentMethod != null) {
      output.add(ChatAttachmentWithSourcePosition.createCodeContext(
        "Containing method of ${chatAttachmentWithSourcePosition.chatAttachment.name}",
        parentMethod,
        chatAttachmentWithSourcePosition,
        containingMethodSnippet(parentMethod)
      ))
    }
    val parentClass = PsiTreeUtil.getParentOfType(psiElement, PsiClass::class.java, strict)
    if (parentClass != null) {
      output.add(ChatAttachmentWithSourcePosition.createCodeContext(
        "Containing class of ${chatAttachmentWithSourcePosition.chatAttachment.name}",
        parentClass,
        chatAttachmentWithSourcePosition,
        containingClassSnippet(parentClass)
      ))
    }
  }

  /**
   * Bodies under 3000 characters are sent whole as a java snippet; longer ones are replaced by the
   * query text that MethodContextProvider builds from the method.
   */
  private fun containingMethodSnippet(containingMethod: PsiMethod): String {
    return if (containingMethod.textLength < 3000) {
      wrapCodeIntoMarkdownSnippet("java", containingMethod.text)
    }
    else {
      MethodContextProvider()
        .from(containingMethod)
        .toQuery()
    }
  }

  /**
   * Same 3000-character rule as for methods, with ClassContextProvider building the text for
   * larger classes.
   */
  private fun containingClassSnippet(containingClass: PsiClass): String {
    return if (containingClass.textLength < 3000) {
      wrapCodeIntoMarkdownSnippet("java", containingClass.text)
    }
    else {
      ClassContextProvider().from(containingClass)
        .toQuery()
    }
  }

  /**
   * Both lists may be absent and are then skipped; for an interface the extends list holds its
   * superinterfaces.
   */
  private fun addImplementsExtendsInterfaces(output: MutableList<ChatAttachmentWithSourcePosition>,
                                             psiElement: PsiClass,
                                             chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition) {
    psiElement.extendsList?.referenceElements
      ?.let { generateAttachmentForImplementsExtendsReferences(output, it, chatAttachmentWithSourcePosition) }
    psiElement.implementsList?.referenceElements
      ?.let { generateAttachmentForImplementsExtendsReferences(output, it, chatAttachmentWithSourcePosition) }
  }

  /**
   * References that resolveReference rejects, such as library types, are skipped without a label.
   */
  private fun generateAttachmentForImplementsExtendsReferences(output: MutableList<ChatAttachmentWithSourcePosition>,
                                                               extendsReferenceElements: Array<PsiJavaCodeReferenceElement>,
                                                               chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition) {
    for (reference in extendsReferenceElements) {
      val extendingClassDeclaration = resolveReference(reference) ?: continue
      output.add(ChatAttachmentWithSourcePosition.createCodeContext(
        "`${reference.text}` declaration ",
        extendingClassDeclaration,
        chatAttachmentWithSourcePosition
      ))
    }
  }

  /**
   * A LinkedHashSet keeps discovery order and drops entries equal to one already present.
   * Inheritors are searched before other references so the two caps apply in that order. allScope
   * covers libraries as well as project files.
   */
  private fun collectClassUsageExamples(
    psiClass: PsiClass,
    chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition)
    : Collection<ChatAttachmentWithSourcePosition> {
    val result = LinkedHashSet<ChatAttachmentWithSourcePosition>()
    val projectScope = GlobalSearchScope.allScope(psiClass.project)
    searchInheritors(psiClass, projectScope, chatAttachmentWithSourcePosition, result)
    searchNonInheritors(psiClass, projectScope, chatAttachmentWithSourcePosition, result)
    return result
  }

  private fun searchInheritors(
    psiElement: PsiClass,
    projectScope: GlobalSearchScope,
    chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition,
    attachments: MutableSet<ChatAttachmentWithSourcePosition>) {
    // Only direct inheritors, anonymous classes included; returning false from the processor stops
    // the search once the cap is reached.
    DirectClassInheritorsSearch.search(psiElement, projectScope, true)
      .forEach(Processor { elem ->
        ProgressManager.checkCanceled()
        return@Processor if (attachments.size < MAX_INHERITOR_ATTACHMENTS) {
          attachments.add(ChatAttachmentWithSourcePosition.createCodeContext(
            "${psiElement.name} usage example:",
            elem,
            chatAttachmentWithSourcePosition,
            containingClassSnippet(elem)))
          true
        }
        else false
      })
  }

  /**
   * Adds the parent of each reference site as hidden context until the set reaches 10. References
   * sitting in an extends or implements list are skipped, since inheritors were already collected,
   * but the search continues past them.
   */
  private fun searchNonInheritors(
    psiElement: PsiClass,
    projectScope: GlobalSearchScope,
    chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition,
    attachments: MutableSet<ChatAttachmentWithSourcePosition>) {
    ReferencesSearch.search(psiElement, projectScope, false)
      .forEach(Processor {
        ProgressManager.checkCanceled()
        if (attachments.size < MAX_ATTACHMENTS_TOTAL) {
          val parent = it.element.parent
          if (!isExtendsOrImplementsList(parent)) {
            attachments.add(ChatAttachmentWithSourcePosition.createHiddenContext(
              "${psiElement.name} usage example:",
              parent,
              chatAttachmentWithSourcePosition))
          }
          true
        }
        else false
      })
  }

  private fun isExtendsOrImplementsList(parent: PsiElement) =
    parent is PsiReferenceList && (
      parent.role == PsiReferenceList.Role.EXTENDS_LIST || parent.role == PsiReferenceList.Role.IMPLEMENTS_LIST)

  /**
   * Adds each reference site itself, not its parent, as hidden context, stopping after 10 entries;
   * strict signature search is requested.
   */
  private fun collectMethodUsageExamples(psiElement: PsiMethod,
                                         chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition)
    : Collection<ChatAttachmentWithSourcePosition> {
    val result = LinkedHashSet<ChatAttachmentWithSourcePosition>()
    val projectScope = GlobalSearchScope.allScope(psiElement.project)
    MethodReferencesSearch.search(psiElement, projectScope, true)
      .forEach(Processor {
        ProgressManager.checkCanceled()
        if (result.size < 10) {
          result.add(ChatAttachmentWithSourcePosition.createHiddenContext(
            "${psiElement.name} usage example:",
            it.element,
            chatAttachmentWithSourcePosition))
          true
        }
        else false
      })
    return result
  }

  /**
   * Returns null for a missing or unresolved reference, for type parameters, for targets other
   * than methods and classes such as fields or locals, for elements without a virtual file and for
   * anything in a library, such as a class from a jar.
   */
  fun resolveReference(reference: PsiReference?): PsiElement? {
    if (reference == null) return null
    val resolved = reference.resolve() ?: return null
    if (resolved is PsiTypeParameter) return null // unimportant reference for symbol
    if (resolved !is PsiMethod && resolved !is PsiClass) return null
    val virtualFile = resolved.containingFile.virtualFile ?: return null
    if (ProjectFileIndex.getInstance(reference.element.project).isInLibrary(virtualFile)) return null
    return resolved
  }
}
