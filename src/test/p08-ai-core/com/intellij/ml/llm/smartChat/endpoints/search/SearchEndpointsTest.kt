/*
 * Calls the search tools of the chat endpoint provider on projects opened over temporary folders
 * and checks their answers. exact_search returns a JSON array of items, and their ids are what
 * expand_search_result takes, so that call must come second. find_text returns fenced snippets for
 * each matching file. find_usages, and every tool given malformed arguments, end in typed error
 * results. One test checks that find_text leaves the project's shared find-in-project model as the
 * user set it.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

import com.intellij.find.FindManager
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallResult
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.smartChat.endpoints.MalformedArgumentsError
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpointProvider
import host.Launcher
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class SearchEndpointsTest {
  /**
   * single() fails if no tool or more than one tool has the name.
   */
  private fun tool(name: String) = SmartChatEndpointProvider.getChatEndpoints().single { it.llmFunction.name == name }

  @Test
  fun `exact_search finds a registered action by id and expand_search_result gives its description by the result's id`(@TempDir folder: Path) = runBlocking {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // Keeps only tools available in a custom chat. containsAll allows other tools to be present as
    // well.
    val tools = SmartChatEndpointProvider.getChatEndpoints().filter { it.isAvailable(project, ChatSessionStorage.SourceAction.CUSTOM_CHAT) }
    assertTrue(tools.map { it.llmFunction.name }.containsAll(listOf("exact_search", "find_text", "find_usages", "expand_search_result")))

    val found = tool("exact_search").call("""{"searchType": "actions", "query": "AIAssistant.OpenPromptLog"}""", project) as FunctionCallResult.Success
    // single() asserts that the action id matched exactly one search item.
    val item = Json.parseToJsonElement(found.response).jsonArray.single().jsonObject
    assertEquals("Open Prompt Log", item["name"]!!.jsonPrimitive.content)
    // The item carries no contents; the description is only reachable through
    // expand_search_result.
    assertEquals(null, item["contents"])

    val expand = tool("expand_search_result")
    assertEquals(FunctionCallResult.Success("Open the log of the prompts sent to the AI service"),
                 expand.call("""{"searchId": "${item["id"]!!.jsonPrimitive.content}"}""", project))
    // An id no search has produced gives a NotFoundError result.
    assertTrue((expand.call("""{"searchId": "unknown"}""", project) as FunctionCallResult.Error).error is NotFoundError)
  }

  @Test
  fun `find_text returns the matching lines of project files as snippets`(@TempDir folder: Path) = runBlocking {
    Files.writeString(folder.resolve("notes.txt"), "alpha\nbeta = 42\ngamma\n")
    Files.writeString(folder.resolve("other.txt"), "nothing here\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!

    // In the raw string the pattern reads beta = \\d+, which JSON decodes to the regex beta = \d+.
    // It matches only the second line of notes.txt.
    val result = tool("find_text").call("""{"pattern": "beta = \\d+"}""", project) as FunctionCallResult.Success
    val lines = result.response.lines().map { it.trim() }
    // Lines are trimmed, so snippet indentation is ignored. The expected shape is a file line, a
    // 'Usage:' line and the match inside a plain-text fence.
    assertEquals(listOf("File: notes.txt", "Usage:", "```plain text", "beta = 42", "```"), lines)
    // A pattern with no match gives a successful empty answer, not an error.
    assertEquals(FunctionCallResult.Success(""), tool("find_text").call("""{"pattern": "delta"}""", project))
  }

  @Test
  fun `find_text leaves the user's project search settings as they were`(@TempDir folder: Path) = runBlocking {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val model = FindManager.getInstance(project).findInProjectModel
    // The text and the regex flag are checked after the call, so any change find_text makes to the
    // shared model must be undone.
    model.stringToFind = "user's text"
    tool("find_text").call("""{"pattern": "beta"}""", project)
    assertEquals("user's text", model.stringToFind)
    assertFalse(model.isRegularExpressions)
  }

  @Test
  fun `find_usages reports a name that no element has`(@TempDir folder: Path) = runBlocking {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // A fully qualified class name that nothing in the empty project defines.
    val result = tool("find_usages").call("""{"searchType": "classes", "query": "com.example.Missing"}""", project)
    assertEquals("Element with the given name is not found", (result as FunctionCallResult.Error).error.text)
  }

  @Test
  fun `the tools answer arguments that are no JSON or lack a parameter with an error result`(@TempDir folder: Path) = runBlocking {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // Each tool is tried with unparsable JSON ('{') and with an object lacking its required
    // parameter ('{}'). A Success result makes the as? cast null and fails the check. The tool
    // name and arguments form the failure message.
    for (name in listOf("exact_search", "expand_search_result", "find_usages", "find_text", "read_file", "get_vcs_log", "open_commit", "semantic_search")) {
      for (arguments in listOf("{", "{}")) {
        assertTrue((tool(name).call(arguments, project) as? FunctionCallResult.Error)?.error is MalformedArgumentsError, "$name $arguments")
      }
    }
  }
}
