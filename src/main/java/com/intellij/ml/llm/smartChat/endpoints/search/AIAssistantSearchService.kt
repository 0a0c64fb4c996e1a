package com.intellij.ml.llm.smartChat.endpoints.search

import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallResult
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Runs the searches of the search endpoints. The contents of each found item are kept in [cache] under the item's id, and the
 * model gets the items without them; expand_search_result hands the contents over by id.
 */
@Service(Service.Level.PROJECT)
class AIAssistantSearchService(private val project: Project) : Disposable {
  val cache = AIAssistantSearchCache()

  private val searchProvider: AISearchProvider = PsiSearchProvider(this)

  suspend fun search(arguments: SearchArguments, project: Project, exactSearchAdaptor: ExactSearchAdaptor = IdentityExactSearchAdaptor): FunctionCallResult {
    val query = arguments.query
    val searchType = arguments.searchType
    val items = when (searchType) {
      SearchType.ACTIONS -> searchProvider.searchActions(query, searchType, exactSearchAdaptor)
      SearchType.FILES -> searchProvider.searchFile(query, searchType, project, exactSearchAdaptor)
      SearchType.CLASSES -> searchProvider.searchClass(query, searchType, project, exactSearchAdaptor)
      SearchType.SYMBOLS, SearchType.METHODS -> searchProvider.searchSymbol(query, searchType, project, exactSearchAdaptor)
    }.sortedByDescending { it.score }
    for (item in items) {
      item.contents?.let { cache.addSearchContent(item.id, it) }
    }
    return FunctionCallResult.Success(Json.encodeToString(items.map { it.removeContents() }))
  }

  override fun dispose() {}
}
