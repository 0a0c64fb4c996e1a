/*
 * Expands one attachment from the chat-context traversal with related Kotlin code when the
 * registry flag allows it. For a named symbol the traversal started from, up to ten project usage
 * sites are gathered under a cancellable background progress and a five-second timeout. Then, in
 * one read action, its enclosing function and class are added, along with the project functions
 * and classes its references resolve to. The steps run in helper objects that are handed this
 * collector and one shared attachments list, which is returned in the order the steps filled it.
 */
package com.intellij.ml.llm.kotlin.context

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.context.logger
import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.ml.llm.core.chat.context.traverser.CodeDependencyCollector
import com.intellij.openapi.application.readAction
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.Processor
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtTypeParameter

/**
 * Collects usages, resolved references and containing declarations of Kotlin symbols from the traverser.
 */
class KotlinCodeDependencyCollector : CodeDependencyCollector {
  /**
   * Cap on usage-example attachments gathered for one symbol.
   */
  private val MAX_USAGE_ATTACHMENTS = 10

  override suspend fun collectDependencies(chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition): Collection<ChatAttachmentWithSourcePosition> {
    // With the flag off nothing is resolved or searched and the result is empty.
    if (!Registry.`is`("llm.chat.context.with.dependencies.kotlin")) return emptyList()
    val psiElement = readAction(KotlinCodeDependencyCollectorCollectDependenciesPsiElementClosure(chatAttachmentWithSourcePosition))
                     ?: return emptyList()
    val attachments = mutableListOf<ChatAttachmentWithSourcePosition>()
    val project = readAction(KotlinCodeDependencyCollectorCollectDependenciesProjectClosure(psiElement))
    // Usage searches run only for a named symbol the traversal started from, within 5 seconds.
    if (chatAttachmentWithSourcePosition.isInitialSymbol && psiElement is PsiNamedElement) {
      val timeout = 5000L
      try {
        withTimeout(timeout, KotlinCodeDependencyCollectorCollectDependenciesClosure2(this, project, psiElement, chatAttachmentWithSourcePosition, attachments))
      }
      catch (e: TimeoutCancellationException) {
        logger.info("Usages search timed out with timeout=$timeout")
      }
    }
    // Running this after the usage search puts usage examples ahead of containing declarations and
    // resolved references.
    readAction(KotlinCodeDependencyCollectorCollectDependenciesClosure3(psiElement, this, chatAttachmentWithSourcePosition, attachments, project))
    return attachments
  }

  internal suspend fun searchForUsageExamples(project: Project,
                                              psiElement: PsiNamedElement,
                                              chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition,
                                              attachments: MutableList<ChatAttachmentWithSourcePosition>) {
    // The true argument makes the progress cancellable; the indicator shows a localized title.
    withBackgroundProgress(project, LLMBundle.message("code.context.collector.progress.searching.for.usage.examples.title"), true,
                           KotlinCodeDependencyCollectorSearchForUsageExamplesClosure2(project, psiElement, this, attachments, chatAttachmentWithSourcePosition))
  }

  internal fun collectUsages(psiElement: PsiNamedElement,
                             attachments: MutableList<ChatAttachmentWithSourcePosition>,
                             chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition) {
    // A linked set keeps usages in search order and drops attachments that compare equal.
    val usages = LinkedHashSet<ChatAttachmentWithSourcePosition>()
    // Project scope leaves usages in libraries out; with ignoreAccessScope false, the element's
    // own use scope also limits the search.
    ReferencesSearch.search(psiElement, GlobalSearchScope.projectScope(psiElement.project), false)
      .forEach(Processor { reference ->
        ProgressManager.checkCanceled()
        // Returning false ends the search once the limit is reached.
        if (usages.size < MAX_USAGE_ATTACHMENTS) {
          // The parent gives more surrounding code than the bare reference; a reference without a
          // parent is used as is.
          usages.add(ChatAttachmentWithSourcePosition.createHiddenContext(
            "${psiElement.name} usage example:",
            reference.element.parent ?: reference.element,
            chatAttachmentWithSourcePosition))
          // Example: with ten usages stored, the eleventh reference is not added and returns
          // false.
          true
        }
        else false
      })
    attachments.addAll(usages)
  }

  internal fun collectExternalPsiElements(psiElement: PsiElement,
                                          chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition,
                                          attachments: MutableList<ChatAttachmentWithSourcePosition>) {
    // For the initial symbol the element itself is excluded, so a selected function yields its
    // enclosing function or class instead of itself.
    val strict = chatAttachmentWithSourcePosition.isInitialSymbol
    PsiTreeUtil.getParentOfType(psiElement, KtNamedFunction::class.java, strict)?.let {
      attachments.add(ChatAttachmentWithSourcePosition.createCodeContext(
        "Containing function of ${chatAttachmentWithSourcePosition.chatAttachment.name}", it, chatAttachmentWithSourcePosition))
    }
    // Both lookups run, so a symbol inside a member function of a class yields two attachments,
    // function first.
    PsiTreeUtil.getParentOfType(psiElement, KtClassOrObject::class.java, strict)?.let {
      attachments.add(ChatAttachmentWithSourcePosition.createCodeContext(
        "Containing class of ${chatAttachmentWithSourcePosition.chatAttachment.name}", it, chatAttachmentWithSourcePosition))
    }
  }

  internal fun collectAndResolveReferences(psiElement: PsiElement,
                                           attachments: MutableList<ChatAttachmentWithSourcePosition>,
                                           chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition) {
    psiElement.accept(KotlinCodeDependencyCollectorCollectAndResolveReferencesClosure(attachments, chatAttachmentWithSourcePosition, this))
  }

  /**
   * Returns the declaration a reference points to only when it is a Kotlin function or class from
   * project files; null, unresolved, type-parameter and library targets give null.
   */
  fun resolveReference(reference: PsiReference?): PsiElement? {
    if (reference == null) return null
    val resolved = reference.resolve() ?: return null
    if (resolved is KtTypeParameter) return null // unimportant reference for symbol
    // Only functions and classes become attachments; properties and parameters are ignored.
    if (resolved !is KtNamedFunction && resolved !is KtClassOrObject) return null
    // A declaration with no backing file, such as one in a file built in memory, is dropped.
    val virtualFile = resolved.containingFile.virtualFile ?: return null
    // Only declarations from project sources are kept; library declarations are dropped.
    if (ProjectFileIndex.getInstance(reference.element.project).isInLibrary(virtualFile)) return null
    return resolved
  }
}
