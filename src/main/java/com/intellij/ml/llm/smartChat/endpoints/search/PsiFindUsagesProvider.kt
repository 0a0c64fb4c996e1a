/*
 * Resolves a search query to a single PSI element and returns short code snippets from the
 * references to it. The query is matched by a class model or a symbol model, depending on the
 * search type. Finding none or more than one candidate, or finding the project in dumb mode,
 * yields an error result. Otherwise, references are searched in project scope inside a background
 * progress and a smart read action. Imports are skipped, and collection stops once the
 * registry-defined limit is reached.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

import com.intellij.ide.util.gotoByName.GotoClassModel2
import com.intellij.ide.util.gotoByName.GotoSymbolModel2
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.ml.llm.LLMBundle
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.blockingContextToIndicator
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.progress.withRawProgressReporter
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.usageView.UsageInfo
import com.intellij.usages.Usage
import com.intellij.usages.UsageInfo2UsageAdapter
import com.intellij.usages.UsageTarget
import com.intellij.usages.rules.ImportFilteringRule
import com.intellij.util.Query

private val logger = Logger.getInstance(PsiFindUsagesProvider::class.java)

class PsiFindUsagesProvider : FindUsagesProvider {
  // The value is read from the registry on every access, so the loop below re-reads it for each
  // reference.
  internal val MAX_USAGES: Int
    get() = Registry.intValue("llm.smartChat.endpointEnabled.FindUsagesEndpoint.max.usages")

  override suspend fun findUsages(
    project: Project,
    searchArguments: SearchArguments,
  ): FindUsagesResult {
    val targetElements = findTargetElement(project, searchArguments)
    // An ambiguous match is reported as an error rather than resolved by taking the first
    // candidate.
    if (targetElements.count() > 1) {
      return FindUsagesError(MultipleElementsFoundError())
    }
    val targetElement = targetElements.firstOrNull()?.psiElement ?: return FindUsagesError(ElementNotFoundError())
    // This check runs only after resolution, so a missing or ambiguous target is reported even
    // while indexing.
    if (DumbService.isDumb(project)) {
      return FindUsagesError(IndexIsNotReadyError())
    }
    val usages = findUsagesInternal(project, targetElement)
    return FindUsagesSuccess(usages)
  }

  private suspend fun findUsagesInternal(
    project: Project,
    targetElement: PsiElement
  ): Collection<String> {
    val usages = mutableListOf<String>()
    withBackgroundProgress(project,
                           LLMBundle.message("code.context.collector.progress.searching.for.usage.examples.title"), true) {
      withRawProgressReporter {
        smartReadAction(project) {
          // smartReadAction can restart its block after a write action interrupts it; clearing
          // here drops snippets gathered by an aborted attempt.
          usages.clear()
          // Bridges coroutine cancellation to the indicator that ProgressManager.checkCanceled
          // polls inside the blocking search.
          blockingContextToIndicator {
            val searchQuery: Query<PsiReference> = ReferencesSearch.search(
              targetElement,
              GlobalSearchScope.projectScope(
                project))
            searchQuery.forEach { reference ->
              ProgressManager.checkCanceled()
              val usage = UsageInfo2UsageAdapter(UsageInfo(reference.element))
              if (!isImport(usage)) {
                // Each snippet is taken around the reference's absolute range, mapped from injected
                // text to the host file, with 3 as the context argument; a null snippet is skipped
                // and not counted.
                val hostRange = InjectedLanguageManager.getInstance(project).injectedToHost(reference.element, reference.absoluteRange)
                FindUsagesEndpoint.getUsageCodeSnippet(reference.element, hostRange, 3)?.let { usages.add(it) }
              }
              // Returning false stops forEach; with a limit of 10, iteration ends right after the
              // tenth snippet, while skipped imports and null snippets keep it going.
              usages.size < MAX_USAGES
            }
          }
        }
      }
    }
    return usages
  }

  // A usage counts as an import when any import filtering rule hides it
  internal fun isImport(usage: Usage): Boolean {
    return ImportFilteringRule.EP_NAME.extensionList.any {
      !(it.isVisible(usage, emptyArray<UsageTarget>()))
    }
  }

  private suspend fun findTargetElement(project: Project, searchArguments: SearchArguments): List<FoundPsiItemWithWeight> {
    // Only GotoSymbolModel2 uses this disposable; the finally block disposes it even when lookup
    // throws.
    val temporaryDisposer = Disposer.newDisposable()
    try {
      val model = if (searchArguments.searchType == SearchType.CLASSES) {
        GotoClassModel2(project)
      }
      else {
        GotoSymbolModel2(project, temporaryDisposer)
      }
      // The raw query is wrapped with score 1.0 and looked up with 5 as the count argument.
      val identifierWithScore = SearchResultWithScore(searchArguments.query, 1.0)
      return findClassOrPsiElementWithExactMatch(identifierWithScore, model, 5, logger)
    }
    finally {
      Disposer.dispose(temporaryDisposer)
    }
  }
}
