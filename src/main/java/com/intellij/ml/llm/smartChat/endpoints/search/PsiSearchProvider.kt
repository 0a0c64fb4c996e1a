/*
 * Turns scored candidate names from an ExactSearchAdaptor into chat search results for IDE
 * actions, files, classes and symbols. Each search method first asks the adaptor for candidates,
 * then resolves them: actions through ActionManager, and files and PSI elements through
 * goto-by-name models whose item providers run inside read actions via the two closure classes.
 * Those closures call back into addFileItem or addClassOrPsiElement, which collect weighted
 * matches and stop the provider at a limit. Resolved files and elements are then summarised by
 * AIAssistantReaderService, and any item that cannot be read is dropped.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

import com.intellij.openapi.diagnostic.Logger
import com.intellij.ide.util.gotoByName.ChooseByNameItemProvider
import com.intellij.ide.util.gotoByName.ChooseByNameViewModel
import com.intellij.ide.util.gotoByName.ContributorsBasedGotoByModel
import com.intellij.ide.util.gotoByName.GotoClassModel2
import com.intellij.ide.util.gotoByName.GotoFileModel
import com.intellij.ide.util.gotoByName.GotoSymbolModel2
import com.intellij.ml.llm.smartChat.psiSummarization.AIAssistantReadResult
import com.intellij.ml.llm.smartChat.psiSummarization.AIAssistantReaderService
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

private val logger = Logger.getInstance(PsiSearchProvider::class.java)

/**
 * parentDisposable is passed only to GotoSymbolModel2, so it governs how long the symbol model
 * lives.
 */
class PsiSearchProvider(private val parentDisposable: Disposable) : AISearchProvider {
  override suspend fun searchActions(query: String, searchType: SearchType, exactSearchAdaptor: ExactSearchAdaptor): List<SearchResultItem> {
    val neighbours = exactSearchAdaptor.retrieveSearchCandidates(query, searchType)
    val actions = ActionManager.getInstance()
    // Each candidate's text is treated as an action id; getAction yields null for unknown ids, and
    // the pair keeps the candidate's similarity.
    val actionsAndScores = neighbours.map { actions.getAction(it.text) to it.similarity }
    // An action is dropped if it is null or its template presentation has no text or no
    // description, so returned items always carry both.
    return actionsAndScores.mapNotNull { (action, similarity) ->
      SearchResultItem(action?.templatePresentation?.text ?: return@mapNotNull null, similarity,
                       contents = SearchItemContents(action?.templatePresentation?.description ?: return@mapNotNull null))
    }
  }

  override suspend fun searchFile(query: String, searchType: SearchType, project: Project, exactSearchAdaptor: ExactSearchAdaptor): List<SearchResultItem> {
    val neighbours = exactSearchAdaptor.retrieveSearchCandidates(query, searchType)
    val gotoModel = GotoFileModel(project)
    val viewModel = BackgroundChooseByNameViewModel(project, gotoModel)
    val itemProvider = gotoModel.getItemProvider(null)
    val progressIndicator = EmptyProgressIndicator()
    // One view model, item provider and progress indicator are shared by every candidate, and each
    // candidate contributes at most 10 files, so 3 candidates give at most 30.
    val filesAndScores = neighbours.flatMap { findFiles(it, itemProvider, viewModel, 10, progressIndicator) }
    val readerService = project.service<AIAssistantReaderService>()
    // A file is kept only if it has a virtual file and the reader returns Success; its result name
    // is the virtual file's name, not the candidate text.
    return filesAndScores.mapNotNull { (file, similarity) ->
      val virtualFile = file.virtualFile ?: return@mapNotNull null
      val summary = readerService.readFile(virtualFile)
                      .let { it as? AIAssistantReadResult.Success } ?: return@mapNotNull null
      SearchResultItem(virtualFile.name, similarity,
                       contents = SearchItemContents(summary.psiContents.toResponseContent(),
                                                     ContainingFile(summary.containingFileUrl, summary.containingFileModificationCount)))
    }
  }

  override suspend fun searchClass(query: String, searchType: SearchType, project: Project, exactSearchAdaptor: ExactSearchAdaptor): List<SearchResultItem> {
    val neighbours = exactSearchAdaptor.retrieveSearchCandidates(query, searchType)
    val gotoModel = GotoClassModel2(project)
    return searchPsiItem(neighbours, project, gotoModel)
  }

  override suspend fun searchSymbol(query: String, searchType: SearchType, project: Project, exactSearchAdaptor: ExactSearchAdaptor): List<SearchResultItem> {
    val neighbours = exactSearchAdaptor.retrieveSearchCandidates(query, searchType)
    // The symbol model needs a Disposable; classes use GotoClassModel2, and both then share
    // searchPsiItem.
    val gotoModel = GotoSymbolModel2(project, parentDisposable)
    return searchPsiItem(neighbours, project, gotoModel)
  }

  private suspend fun searchPsiItem(neighbours: List<SearchResultWithScore>, project: Project, gotoModel: ContributorsBasedGotoByModel): List<SearchResultItem> {
    val classesAndScores = neighbours.flatMap { res ->
      // Fall back to the regular goto search when there is no exact match
      findClassOrPsiElementWithExactMatch(res, gotoModel, 10, logger).ifEmpty {
        // This fallback builds a fresh view model, item provider and indicator for each candidate
        // that had no exact match, each capped at 10 items.
        val viewModel = BackgroundChooseByNameViewModel(project, gotoModel)
        val itemProvider = gotoModel.getItemProvider(null)
        val progressIndicator = EmptyProgressIndicator()
        findClassOrPsiElement(res, gotoModel, itemProvider, viewModel, 10, progressIndicator)
      }
    }
    val readerService = project.service<AIAssistantReaderService>()
    // The name comes from the goto model's full name where available, and elements whose read does
    // not succeed are skipped.
    return classesAndScores.mapNotNull { (element, name, similarity) ->
      val summary = readerService.readPsiElement(element)
                      .let { it as? AIAssistantReadResult.Success } ?: return@mapNotNull null
      SearchResultItem(name, similarity,
                       contents = SearchItemContents(summary.psiContents.toResponseContent(),
                                                     ContainingFile(summary.containingFileUrl, summary.containingFileModificationCount)))
    }
  }

  // The closure runs inside a suspending read action, because the item provider walks PSI and
  // indexes.
  internal suspend fun findClassOrPsiElement(query: SearchResultWithScore,
                                             gotoModel: ContributorsBasedGotoByModel,
                                             itemProvider: ChooseByNameItemProvider,
                                             viewModel: ChooseByNameViewModel,
                                             limit: Int,
                                             progressIndicator: ProgressIndicator): List<FoundPsiItemWithWeight> =
    readAction(PsiSearchProviderFindClassOrPsiElementClosure2(itemProvider, viewModel, query, progressIndicator, this, gotoModel, limit))

  internal suspend fun findFiles(query: SearchResultWithScore,
                                 itemProvider: ChooseByNameItemProvider,
                                 viewModel: ChooseByNameViewModel,
                                 limit: Int,
                                 progressIndicator: ProgressIndicator): List<FoundPsiFileWithWeight> =
    readAction(PsiSearchProviderFindFilesClosure2(itemProvider, viewModel, query, progressIndicator, this, limit))

  // Used as the provider's processor: returning false stops the filtering. An item that is not a
  // PsiFile is ignored but still returns the limit check.
  internal fun addFileItem(item: Any?, result: ArrayList<FoundPsiFileWithWeight>, query: SearchResultWithScore, limit: Int, weight: Int): Boolean {
    if (item is PsiFile) {
      // The score is the candidate's similarity times the provider's weight, e.g. 0.8 with weight
      // 3 gives 2.4; unweighted providers pass 1, so the score stays 0.8.
      result += FoundPsiFileWithWeight(item, query.similarity * weight)
    }
    // With limit 10, the tenth added file makes this false and ends the search; a limit of 0 still
    // admits the first match before stopping.
    return result.size < limit
  }

  internal fun addClassOrPsiElement(item: Any?, result: ArrayList<FoundPsiItemWithWeight>, gotoModel: ContributorsBasedGotoByModel, query: SearchResultWithScore, limit: Int, weight: Int): Boolean {
    if (item is PsiElement) {
      // When the model has no full name for the element, the candidate text is used as the
      // displayed name.
      result += FoundPsiItemWithWeight(item, gotoModel.getFullName(item) ?: query.text, query.similarity * weight)
    }
    return result.size < limit
  }
}
