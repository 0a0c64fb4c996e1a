/*
 * Exposes the project's uncommitted changes to the chat model as a callable function with no
 * arguments. When called, it collects every change known to the change list manager and renders
 * them as a single diff. The diff is then trimmed to a token budget before it is returned as a
 * success result. A registry flag alone decides whether the endpoint is offered.
 */
package com.intellij.ml.llm.smartChat.endpoints.vcs

import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.function.LLMFunctionParameters
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallResult
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpoint
import com.intellij.ml.llm.vcs.calculateDiff
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vcs.changes.ChangeListManager

class LocalChangesEndpoint :
  SmartChatEndpoint {

  /**
   * A new function description is built on each access; its schema declares an empty object, so
   * the model sends no arguments.
   */
  override val llmFunction: LLMFunction get() {
    return LLMFunction(
      "get_git_diff_all",
      "Returns the diff composed from the local NOT COMMITED changes for the project repository.  ",
      LLMFunctionParameters.fromJsonString(
        """
{
    "type": "object",
    "properties": {
    },
    "required": []
}
      """.trimIndent(),
      )
    )
  }

  /**
   * serializedArguments is not read, since the function takes no parameters.
   */
  override suspend fun call(serializedArguments: String, project: Project): FunctionCallResult {
    val changeListManager = ChangeListManager.getInstance(project)
    val changes = changeListManager.allChanges
    val diff = calculateDiff(changes, project)
    // Trimming counts tokens with the shared tokenizer, not characters, so the returned diff fits
    // the model's input budget.
    val trimmedDiff = TokenizerAccessPointService.getInstance().getTokenizer().trim(diff, DIFF_TOKEN_LIMIT)
    return FunctionCallResult.Success(trimmedDiff)
  }

  override fun getPresentationString(): String {
    return LLMBundle.message("function.local.changes")
  }

  /**
   * Availability ignores the project and the source action and depends only on this registry key.
   */
  override suspend fun isAvailable(project: Project, sourceAction: ChatSessionStorage.SourceAction): Boolean {
    return Registry.`is`("llm.smartChat.endpointEnabled.LocalChangesEndpoint")
  }
}
