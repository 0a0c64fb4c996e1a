/*
 * Gathers extra Go code context for one chat attachment: the top-level code around it, the project
 * declarations its references resolve to, long methods of a type, and usage examples found by a
 * reference search. collectDependencies is the entry point. It first checks a registry flag and
 * that the element is Go. It then starts the usage search asynchronously, runs the read-action
 * collectors in the meantime, and awaits the usages last. Every candidate is wrapped as a go
 * markdown snippet and dropped when its token size exceeds ATTACHMENT_TEXT_LIMIT.
 */
package com.intellij.ml.llm.go.context

import com.goide.GoLanguage
import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.ml.llm.core.chat.context.traverser.CodeDependencyCollector
import com.intellij.ml.llm.core.chat.context.traverser.InitialSymbol
import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import com.goide.psi.GoConstDeclaration
import com.goide.psi.GoFieldDefinition
import com.goide.psi.GoImportDeclaration
import com.goide.psi.GoImportList
import com.goide.psi.GoImportSpec
import com.goide.psi.GoMethodDeclaration
import com.goide.psi.GoMethodSpec
import com.goide.psi.GoNamedElement
import com.goide.psi.GoResolvable
import com.goide.psi.GoTypeDeclaration
import com.goide.psi.GoTypeSpec
import com.goide.psi.GoVarOrConstDeclaration
import com.goide.psi.GoVarOrConstDefinition
import com.goide.psi.GoVarOrConstSpec
import com.goide.psi.impl.GoIotaUtil
import com.goide.psi.impl.GoPackage.GoPomTargetPsiElement
import com.goide.psi.impl.GoPsiUtil
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.context.wrapCodeIntoMarkdownSnippet
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.psi.ElementDescriptionUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.descendants
import com.intellij.psi.util.parents
import com.intellij.usageView.UsageViewTypeLocation
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresReadLock
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration

class GoCodeDependencyCollector : CodeDependencyCollector {
  /**
   * Returns an empty list when the registry flag is off or the pointer no longer dereferences to a
   * Go element; otherwise the result is ordered as surrounding item, resolved references, long
   * type methods, then usages.
   */
  override suspend fun collectDependencies(chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition): Collection<ChatAttachmentWithSourcePosition> {
    if (!Registry.`is`("llm.chat.context.with.dependencies.go")) return emptyList()
 
    // A null dereference and a non-Go language both make the read action yield null, which ends
    // the call with an empty list.
    val project: Project = readAction {
      chatAttachmentWithSourcePosition.psiElementPointer.dereference()?.let {
        if (it.language !is GoLanguage) return@readAction null
        return@let it.project
      }
    } ?: return emptyList()
 
    val scope: CoroutineScope = AIAssistantServiceScope.getScope(project)
    // will always return something
    val usagesDeferred: Deferred<Collection<ChatAttachmentWithSourcePosition>> = when (chatAttachmentWithSourcePosition.type) {
      is InitialSymbol, is TopLevelSymbol -> {
        // The usage search runs in the project's service scope, so its search of up to 5 seconds
        // overlaps the collectors below; other attachment types get an already completed empty
        // deferred, so the final await returns at once.
        scope.async {
          collectUsagesWithTimeout(
            timeout = 5.seconds,
            project,
            chatAttachmentWithSourcePosition,
            maxUsages = 10
          )
        }
      }
      else -> CompletableDeferred(emptyList())
    }

    val resolvedActions = collectAndResolveReferencesTo(project, chatAttachmentWithSourcePosition)
    // Only the initial symbol gets its enclosing top-level code, and only the other types get long
    // methods, so each attachment takes one of the two branches.
    val structItems = if(chatAttachmentWithSourcePosition.type is InitialSymbol) {
      collectTopLevelItem(chatAttachmentWithSourcePosition)
    } else {
      null
    }
    val longTypeMethods = if(chatAttachmentWithSourcePosition.type is InitialSymbol) {
      emptyList()
    } else {
      collectLongTypeMethods(chatAttachmentWithSourcePosition)
    }

    // listOfNotNull drops a null surrounding item, and await suspends until the usage search
    // finishes or its timeout ends.
    return listOfNotNull(structItems) + resolvedActions + longTypeMethods + usagesDeferred.await()
  }

}

/**
 * The buildList receiver is handed to the closure, so when withTimeoutOrNull cancels the search,
 * whatever was added so far is still returned; the result may be empty.
 */
@RequiresBackgroundThread
private suspend fun collectUsagesWithTimeout(
  timeout: Duration,
  project: Project,
  fromAttachment: ChatAttachmentWithSourcePosition,
  maxUsages: Int
): List<ChatAttachmentWithSourcePosition> {
  return buildList {
    withTimeoutOrNull(timeout) {
      withBackgroundProgress(project, LLMBundle.message("code.context.collector.progress.searching.for.usage.examples.title"),
                             GoCodeDependencyCollectorCollectUsagesWithTimeoutClosure2x1x1(project, fromAttachment, this@buildList, maxUsages))
    }
  }
}

/**
 * Reduces a grouped declaration to its one named element and yields null when there is more than
 * one, e.g. `var a, b = 1, 2` has two definitions and gives null; any other element is returned
 * only if it is itself a GoNamedElement.
 */
internal fun PsiElement.singleNamedDescendant(): GoNamedElement? = when (this) {
  is GoTypeDeclaration -> typeSpecList.singleOrNull() as? GoNamedElement
  is GoVarOrConstSpec -> definitionList.singleOrNull() as? GoNamedElement
  is GoVarOrConstDeclaration -> specList.singleOrNull()?.definitionList?.singleOrNull() as? GoNamedElement
  is GoImportDeclaration -> importSpecList.singleOrNull() as? GoNamedElement
  else -> this as? GoNamedElement
}

/**
 * Searches references in project scope only and adds each accepted usage as a UsageExample
 * attachment labelled with the declaration's name and kind.
 */
@RequiresReadLock
@RequiresBackgroundThread
internal fun collectUsagesTo(
  to: MutableCollection<ChatAttachmentWithSourcePosition>,
  declaration: GoNamedElement,
  fromAttachment: ChatAttachmentWithSourcePosition,
  maxUsages: Int
) {
  // A declaration without a name is skipped, since the name is needed for the label.
  val name = declaration.name ?: return
  val elementDescription = ElementDescriptionUtil.getElementDescription(declaration, UsageViewTypeLocation.INSTANCE)
  val uniqueResults = mutableSetOf<PsiElement>()
  ReferencesSearch.search(declaration, GlobalSearchScope.projectScope(declaration.getProject()))
    .filtering(GoCodeDependencyCollectorCollectUsagesToClosure)
    .mapping(GoCodeDependencyCollectorCollectUsagesToClosure2)
    .forEach { usage ->
      ProgressManager.checkCanceled()
      val text = wrapCodeIntoMarkdownSnippet("go", usage.text)
      // Usages whose snippet is over the limit are skipped and do not count toward maxUsages.
      if (text.tokenSize() <= ATTACHMENT_TEXT_LIMIT) {
        // The set keeps a usage element that the search reaches more than once from being added
        // twice.
        if (uniqueResults.add(usage)) {
          to.add(
            ChatAttachmentWithSourcePosition.createCodeContext(
              "`$name` $elementDescription usage example:",
              usage,
              fromAttachment,
              text
            ).copy(type = UsageExample))
        }
      }
      // stop the search once enough distinct usages have been found
      uniqueResults.size < maxUsages
    }
}

/**
 * Yields null when the pointer is stale, when the element sits directly under the file and so has
 * no top-level parent, or when the snippet is over the limit.
 */
@RequiresBackgroundThread
internal suspend fun collectTopLevelItem(
  fromAttachment: ChatAttachmentWithSourcePosition
): ChatAttachmentWithSourcePosition? {
  return readAction {
    val element = fromAttachment.psiElementPointer.dereference() ?: return@readAction null
    val topLevelParent = element.realTopLevelParent() ?: return@readAction null
    val text = wrapCodeIntoMarkdownSnippet("go", topLevelParent.llmPresentation())
    if (text.tokenSize() > ATTACHMENT_TEXT_LIMIT)
      return@readAction null
    ChatAttachmentWithSourcePosition.createCodeContext(
      "Surrounding code:",
      topLevelParent,
      fromAttachment,
      text
    ).copy(type = TopLevelSymbol)
  }
}

/**
 * Expands a type spec, or each spec of a type declaration, into its methods, and keeps only
 * methods whose snippet is over 300 tokens and within the limit; a 250-token method is dropped,
 * while a 400-token one is kept if the limit allows it.
 */
@RequiresBackgroundThread
internal suspend fun collectLongTypeMethods(
  fromAttachment: ChatAttachmentWithSourcePosition
): List<ChatAttachmentWithSourcePosition> {
  return readAction {
    val element = fromAttachment.psiElementPointer.dereference() ?: return@readAction emptyList()
    val typeSpecs = when (element) {
      is GoTypeSpec -> listOf(element)
      is GoTypeDeclaration -> element.typeSpecList
      else -> emptyList()
    }
    // The closure's results are destructured as (method, typeName), so that the label can name the
    // type the method belongs to.
    typeSpecs
      .flatMap { typeSpec -> typeSpec.methods.asSequence().map(GoCodeDependencyCollectorCollectLongTypeMethodsClosure2x1x1(typeSpec)) }
      .mapNotNull { (method, typeName) ->
        val text = wrapCodeIntoMarkdownSnippet("go", method.text)
        val tokenSize = text.tokenSize()
        if (
          tokenSize > 300
          && tokenSize <= ATTACHMENT_TEXT_LIMIT
        ) {
          return@mapNotNull ChatAttachmentWithSourcePosition.createCodeContext(
            "`${method.name}` method on type `$typeName` implementation:",
            method,
            fromAttachment,
            text
          ).copy(type = TypeMethodDefinition)
        }
        else null
      }
      .toList()
  }
}

/**
 * Walks upward from the parent and takes the last ancestor that is not a PsiFile, which is the one
 * just below the file; for a statement inside a function, that is the function declaration.
 */
private fun PsiElement.realTopLevelParent() = parents(withSelf = false).lastOrNull { it !is PsiFile }

@RequiresBackgroundThread
internal suspend fun collectAndResolveReferencesTo(
  project: Project,
  fromAttachment: ChatAttachmentWithSourcePosition
): List<ChatAttachmentWithSourcePosition> {
  // smartReadAction waits for indexing to finish before running, because resolving references
  // needs indexes; every resolvable descendant goes through the mapping closure, and null results
  // are dropped.
  return smartReadAction(project) {
    val element = fromAttachment.psiElementPointer.dereference() ?: return@smartReadAction emptyList()
    element.descendants()
      .filter(GoCodeDependencyCollectorCollectAndResolveReferencesToInvokeInlinedFilterIsInstanceClosure2x1)
      .map { it as GoResolvable }
      .mapNotNull(GoCodeDependencyCollectorCollectAndResolveReferencesToClosure2x1(fromAttachment))
      .toList()
  }
}

/**
 * Only top-level declarations outside libraries pass; the snippet shows the widened parent, while
 * the attachment points at the declaration itself and is labelled with the reference text.
 */
fun resolveAsAttachment(o: GoResolvable, fromAttachment: ChatAttachmentWithSourcePosition): ChatAttachmentWithSourcePosition? {
  val declaration = o.resolve()
  if (declaration != null && declaration.notInLibrary() && GoPsiUtil.isTopLevelDeclaration(declaration)) {
    val parentDeclaration = declaration.parentWithContext() ?: return null
    val presentation = wrapCodeIntoMarkdownSnippet("go", parentDeclaration.llmPresentation())
    if (presentation.tokenSize() > ATTACHMENT_TEXT_LIMIT) return null
    return ChatAttachmentWithSourcePosition.createCodeContext("`${o.text}` declaration:", declaration, fromAttachment, presentation).copy(
      type = ReferredDefinition)
  }
  else {
    return null
  }
}

/**
 * POM target elements are rejected before the file index is asked, so that check is never run for
 * them.
 */
private fun PsiElement.notInLibrary() = this !is GoPomTargetPsiElement && !ProjectFileIndex.getInstance(project).isInLibrary(containingFile.virtualFile)

/**
 * Widens a resolved declaration to the unit worth showing: members go to their type, a method goes
 * to its receiver's type, a var or const goes to its spec or group, and an import goes to its
 * list. It gives null only when a method's type spec cannot be resolved.
 */
private fun PsiElement.parentWithContext() = when (this) {
  is GoTypeSpec, is GoMethodSpec, is GoFieldDefinition -> parentTypeSpecOrDeclaration()

  is GoMethodDeclaration -> resolveTypeSpec()?.parentTypeSpecOrDeclaration()

  is GoVarOrConstDefinition -> parentVarOrConstSpecOrDeclaration()

  is GoImportSpec -> parentImportList()

  else -> this
}

private fun GoImportSpec.parentImportList(): PsiElement {
  val importList = PsiTreeUtil.getParentOfType(this, GoImportList::class.java, true)
  // The whole import list is used only when it holds exactly one import declaration; otherwise
  // only the spec is shown.
  return if (importList != null && importList.importDeclarationList.size == 1) importList else this
}

private fun PsiElement.parentTypeSpecOrDeclaration(): PsiElement {
  // The search is non-strict, so a GoTypeSpec finds itself; for `type ( A int; B string )` only
  // A's spec is returned, while a single `type A struct{...}` returns the whole declaration.
  val typeSpec = PsiTreeUtil.getParentOfType(this, GoTypeSpec::class.java, false) ?: return this
  val typeDeclaration = PsiTreeUtil.getParentOfType(typeSpec, GoTypeDeclaration::class.java, true)
  return if (typeDeclaration != null && typeDeclaration.typeSpecList.size == 1) typeDeclaration else typeSpec
}

// The whole declaration is kept when it holds a single spec or is a const group using iota
private fun PsiElement.parentVarOrConstSpecOrDeclaration(): PsiElement {
  // The search is non-strict, so the definition's own spec is found; `const ( A = iota; B )` is
  // kept whole despite holding two specs, but for `var ( x = 1; y = 2 )` only the spec of x is
  // returned.
  val varSpec = PsiTreeUtil.getParentOfType(this, GoVarOrConstSpec::class.java, false) ?: return this
  val declOrGroup = PsiTreeUtil.getParentOfType(varSpec, GoVarOrConstDeclaration::class.java, true)
  return if (declOrGroup != null &&
             (declOrGroup.specList.size == 1 ||
              declOrGroup is GoConstDeclaration && GoIotaUtil.containsIota(declOrGroup))) declOrGroup else varSpec
}
