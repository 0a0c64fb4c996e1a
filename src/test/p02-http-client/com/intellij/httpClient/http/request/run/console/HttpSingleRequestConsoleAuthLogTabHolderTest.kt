package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.httpClient.http.request.HttpRequestTestFiles
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.authentication.ReferencedSecret
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HttpSingleRequestConsoleAuthLogTabHolderTest {
  // OAuth2 tokens: the auth log of a request is printed to its tab, each entry under its
  // header; every entry and every secret value in it is folded, the secret to its name.
  @Test
  fun `the auth log tab prints the flow and folds the secrets`() {
    val holder = HttpSingleRequestConsoleAuthLogTabHolder(HttpRequestTestFiles.project)
    val response = AuthFlowLogEntry.withSecrets(
      AuthFlowLogEntry.Request.ResponseReceived(200, "{\"access_token\": \"tok-123\"}", "application/json"),
      listOf(ReferencedSecret("token", "tok-123"), ReferencedSecret("empty", "")))
    runBlocking { holder.init(listOf(AuthFlowLogEntry.Log.Stage("Client credentials"), response), this) }

    val editor = (holder.component.getComponent(0) as ConsoleViewImpl).editor
    val text = editor.document.text
    assertTrue(text.startsWith("Client credentials\n\nResponse received: 200\n{\"access_token\": \"tok-123\"}"), text)
    val regions = editor.foldingModel.allFoldRegions.sortedBy { it.startOffset }
    assertEquals(listOf("Response received: 200", "token"), regions.map { it.placeholderText })
    assertEquals("tok-123", text.substring(regions[1].startOffset, regions[1].endOffset))
    assertTrue(regions.none { it.isExpanded })
  }
}
