/*
 * Finds the semantic_search chat endpoint among the smart chat endpoints and checks it on a fresh
 * project. It must not be available for a custom chat. A call with a JSON argument must succeed
 * with an empty JSON array.
 */
package com.intellij.ml.llm.embeddings.smartChat

import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallResult
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpointProvider
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class SemanticSearchEndpointTest {
  @Test
  fun `semantic_search is not offered while semantic search is off and finds nothing without an embeddings index`(@TempDir folder: Path) = runBlocking {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // Matched by function name; single fails unless exactly one endpoint has that name.
    val semanticSearch = SmartChatEndpointProvider.getChatEndpoints().single { it.llmFunction.name == "semantic_search" }
    assertFalse(semanticSearch.isAvailable(project, ChatSessionStorage.SourceAction.CUSTOM_CHAT))
    // The arguments arrive as a JSON string; with no index, the call still succeeds and returns
    // "[]".
    assertEquals(FunctionCallResult.Success("[]"), semanticSearch.call("""{"searchType": "classes", "query": "parser"}""", project))
  }
}
