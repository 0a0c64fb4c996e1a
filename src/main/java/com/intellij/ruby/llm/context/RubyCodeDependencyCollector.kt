/*
 * Gathers extra Ruby code context for a chat attachment: usage examples of the symbol, its
 * enclosing class or module and method, and reference targets found among a container's children.
 * collectDependencies is the entry point. It resolves the PSI element and then its project in read
 * actions. For initial symbols, while indexes are ready, it runs a usage search bounded by five
 * seconds whose result comes back through an AtomicReference. It then runs one more read action
 * that is handed the same list it returns. getElementDescriptionAndName supplies the labels used
 * in attachment names and decides whether a usage search happens at all.
 */
package com.intellij.ruby.llm.context

import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.ml.llm.core.chat.context.traverser.CodeDependencyCollector
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.ElementDescriptionUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.usageView.UsageViewTypeLocation
import com.intellij.util.containers.addIfNotNull
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.AttributeFakePsiElement
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant
import org.jetbrains.plugins.ruby.ruby.lang.search.RubySymbolReferenceSearch
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

/**
 * Collects related code (containing classes, modules and methods, reference targets and usage examples)
 * for code context attachments.
 * Usage examples are collected only for initial symbols, up to MAXIMUM_NUMBER_OF_USAGE_ATTACHMENTS (10).
 */
class RubyCodeDependencyCollector : CodeDependencyCollector {
  override suspend fun collectDependencies(
    chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition,
  ): Collection<ChatAttachmentWithSourcePosition> {
    // The registry flag defaults to true, so dependencies are collected unless the key is
    // explicitly switched off.
    if (!Registry.`is`("llm.chat.context.with.dependencies.ruby", true)) {
      return emptyList()
    }
    // An attachment that yields no PSI element produces no dependencies at all.
    val element: PsiElement = readAction(
      RubyCodeDependencyCollectorCollectDependenciesElementClosure(chatAttachmentWithSourcePosition)
    ) ?: return emptyList()
    val project = readAction(
      RubyCodeDependencyCollectorCollectDependenciesProjectClosure(element)
    )

    val usages = mutableListOf<ChatAttachmentWithSourcePosition>()
    // Usage examples are gathered only for the symbol the user attached, and only outside dumb
    // mode, because reference search needs indexes.
    if (chatAttachmentWithSourcePosition.isInitialSymbol && !DumbService.isDumb(project)) {
      // the usage search is bounded by a timeout; on timeout no usages are added
      val usageAttachments = AtomicReference<List<ChatAttachmentWithSourcePosition>?>(mutableListOf())
      try {
        // Usage collection is limited to five seconds; anything found by then is read only if the
        // block finishes in time.
        withTimeout(5.toDuration(DurationUnit.SECONDS),
          RubyCodeDependencyCollectorCollectDependenciesClosure2(
            project, element, usageAttachments,
            this, chatAttachmentWithSourcePosition
          )
        )
        usages.addAll(usageAttachments.get()!!)
      }
      catch (e: TimeoutCancellationException) {
        // A timeout is logged at debug level and leaves usages empty; execution still continues to
        // the final read action.
        LOG.debug("Usages search timed out", e)
      }
    }
    // This runs whether or not the usage search timed out, and it receives the same usages list
    // that is returned below.
    readAction(
      RubyCodeDependencyCollectorCollectDependenciesClosure3(
        element, usages, this,
        chatAttachmentWithSourcePosition, project
      )
    )
    return usages
  }

  /**
   * Creates a code context attachment for a method or a container; returns null for other elements.
   */
  internal fun createChatAttachmentWithSourcePosition(name: String, containingElement: PsiElement, attachment: ChatAttachmentWithSourcePosition): ChatAttachmentWithSourcePosition? {
    // RMethod is tested first, so a method gets a method snippet even if it would also match
    // RContainer.
    return when(containingElement) {
      is RMethod -> ChatAttachmentWithSourcePosition.Companion.createCodeContext(name, containingElement, attachment, RubyContextUtil.getMethodSnippet(containingElement))
      is RContainer -> ChatAttachmentWithSourcePosition.Companion.createCodeContext(name, containingElement, attachment, RubyContextUtil.getContainerSnippet(containingElement))
      else -> null
    }
  }

  /**
   * Collects the containing class or module and the containing method of the element.
   */
  internal fun collectExternalPsiElements(element: PsiElement, attachment: ChatAttachmentWithSourcePosition): MutableList<ChatAttachmentWithSourcePosition> {
    val result = mutableListOf<ChatAttachmentWithSourcePosition>()
    // For the initial symbol the attachment's own name is used; otherwise the uncapitalized
    // description is used, which may be null and then becomes "usage example" below.
    val description = if (attachment.isInitialSymbol) attachment.chatAttachment.name else getElementDescriptionAndName(element, false)
    // 1. Containing class/module
    val containingContainer = element.getParent()?.let { parent ->
      RubyPsiUtil.getContainingRClassOrModule(parent)
    }
    if (containingContainer != null) {
      val containerType = containingContainer.symbolType.presentableName
      // With a container type of "class" and a null description, this yields "Containing class for
      // usage example".
      val attachmentName = "Containing $containerType for ${description ?: "usage example"}"
      // A null result from createChatAttachmentWithSourcePosition is dropped by addIfNotNull.
      result.addIfNotNull(createChatAttachmentWithSourcePosition(attachmentName, containingContainer, attachment))
    }
    // 2. Containing method
    val containingMethod = element.getParent()?.let { parent ->
      RubyPsiUtil.getContainingRMethod(parent)
    }
    if (containingMethod != null) {
      val attachmentName = "Containing method for ${description ?: "usage example"}"
      result.addIfNotNull(createChatAttachmentWithSourcePosition(attachmentName, containingMethod, attachment))
    }

    return result
  }

  /**
   * Visits the children of the container to collect attachments for reference targets.
   */
  internal fun collectReferenceTargets(element: RContainer, attachment: ChatAttachmentWithSourcePosition): MutableList<ChatAttachmentWithSourcePosition> {
    val referenceTargetAttachments = mutableListOf<ChatAttachmentWithSourcePosition>()
    val referencedTypeVisitor = RubyCodeDependencyCollectorCollectReferenceTargetsClosure(referenceTargetAttachments, this, attachment)
    // Only the container's direct children are passed to the visitor, which fills
    // referenceTargetAttachments as it goes.
    element.acceptChildren(referencedTypeVisitor)
    return referenceTargetAttachments
  }

  /**
   * Collects usage examples for the given element, up to MAXIMUM_NUMBER_OF_USAGE_ATTACHMENTS.
   */
  internal fun collectUsages(project: Project, element: PsiElement, attachment: ChatAttachmentWithSourcePosition): List<ChatAttachmentWithSourcePosition> {
    // The search covers the whole project and its libraries.
    val searchScope = GlobalSearchScope.allScope(project)
    // Elements without a description, such as non-declaration constants, get no usage search.
    val description = getElementDescriptionAndName(element, true) ?: return emptyList()
    val usageAttachments = mutableListOf<ChatAttachmentWithSourcePosition>()
    ReferencesSearch.search(element, searchScope, true).forEach {
      // before each usage
      ProgressManager.checkCanceled()

      // Returning true skips this reference without counting it toward the limit and continues the
      // search.
      if (it is RubySymbolReferenceSearch.Reference) {
        return@forEach true
      }
      // try to get usage call expression
      // i.e. for Arr#last usage Arr.new(3).last => "Arr.new(3).last"
      val element = (it.element as? RPossibleCall)?.let { RCallNavigator.getRealCall(it) } ?: it.element
      usageAttachments.add(ChatAttachmentWithSourcePosition.Companion.createHiddenContext("$description usage example", element, attachment))
      // Returning false stops the search: after the tenth attachment, 10 < 10 is false, so at most
      // MAXIMUM_NUMBER_OF_USAGE_ATTACHMENTS are collected.
      usageAttachments.size < MAXIMUM_NUMBER_OF_USAGE_ATTACHMENTS
    }

    return usageAttachments
  }

  /**
   * Generates a formatted element description and name, or null for unsupported elements.
   */
  internal fun getElementDescriptionAndName(element: PsiElement, capitalizeType: Boolean): String? {
    val elementTypeAndNameString = when (element) {
      is AttributeFakePsiElement -> {
        element.name
      }
      is RElementWithFQN -> {
        // A constant that is only referenced, not declared here, is unsupported and yields null.
        if (element is RConstant && !element.isDeclaration) {
          return null
        }
        val fqn = element.fqnWithNesting
        // A dot in the humanized name, as in Arr.last, becomes Arr#last.
        RContainerPresentationUtil.getHumanizedFQN(fqn).replace(".", "#")
      }
      else -> return null
    }
    var usageTypeString = ElementDescriptionUtil.getElementDescription(element, UsageViewTypeLocation.INSTANCE)
    if (capitalizeType) {
      // uppercase the first character of the usage type
      usageTypeString = usageTypeString.replaceFirstChar {
        // Only the first character changes, using the default locale, so a type string "method"
        // becomes "Method".
        if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
      }
    }
    // For example "Method Arr#last"; collectUsages appends " usage example" to this.
    return "$usageTypeString $elementTypeAndNameString"
  }

  companion object {
    val LOG = logger<RubyCodeDependencyCollector>()

    const val MAXIMUM_NUMBER_OF_REFERENCE_ATTACHMENTS = 100
    /**
     * Caps the number of usage examples that collectUsages returns.
     */
    const val MAXIMUM_NUMBER_OF_USAGE_ATTACHMENTS = 10
  }
}
