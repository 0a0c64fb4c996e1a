/*
 * Exposes the project's version-control history to the chat model as the callable function
 * get_vcs_log. The model sends JSON with from and to indexes. call decodes them and walks every
 * VCS root of the project. For each root it fetches commits on the current branch, keeps the
 * requested index window, and reads their metadata into one shared collector. The gathered commits
 * are then rendered as one text block, or a typed error is returned when the arguments are
 * malformed, no VCS exists, or nothing was gathered.
 */
package com.intellij.ml.llm.smartChat.endpoints.vcs

import ai.grazie.model.llm.chat.function.LLMFunction
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallError
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallResult
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.smartChat.endpoints.MalformedArgumentsError
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpoint
import com.intellij.ml.llm.smartChat.endpoints.search.parametersFromJson
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vcs.ProjectLevelVcsManager
import com.intellij.util.CollectConsumer
import com.intellij.util.text.DateFormatUtil
import com.intellij.vcs.log.VcsCommitMetadata
import com.intellij.vcs.log.impl.VcsLogManager
import com.intellij.vcs.log.visible.filters.VcsLogFilterObject
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

class VcsLogEndpoint : SmartChatEndpoint {
  /**
   * A new LLMFunction is built on each access, and its schema marks both indexes as required
   * integers.
   */
  override val llmFunction: LLMFunction
    get() = LLMFunction(
    "get_vcs_log",
    "Returns commits from project vcs log. Takes not more then 20 commits.",
    parametersFromJson(
      """ {
    "type": "object",
    "properties": {
        "from": {
            "type": "integer",
            "description": "First commit number to take from log, first number is 0"
        },
        "to": {
            "type": "integer",
            "description": "Last commit number to take from log"
        }
    },
    "required": ["from", "to"]
}"""))

  @Serializable
  class LogArguments(val from: Int, val to: Int)

  class NoVcsFound : FunctionCallError("No VCS found for this project")
  class NoCommitsFound : FunctionCallError("No Commits Found")

  override suspend fun call(serializedArguments: String, project: Project): FunctionCallResult {
    // Bad or incomplete JSON becomes a MalformedArgumentsError result instead of propagating the
    // exception.
    val arguments = try { Json.decodeFromString<LogArguments>(serializedArguments) }
                    catch (e: SerializationException) { return FunctionCallResult.Error(MalformedArgumentsError()) }
    val vcsRoots = ProjectLevelVcsManager.getInstance(project).allVcsRoots
    if (vcsRoots.isEmpty()) {
      return FunctionCallResult.Error(NoVcsFound())
    }
    // One collector is shared by all roots, so commits from several repositories are merged into a
    // single reply.
    val collector = CollectConsumer<VcsCommitMetadata>()
    vcsRoots.forEach { root ->
      ProjectLevelVcsManager.getInstance(project).getVcsRootObjectFor(root.path)?.let { vcsRoot ->

        val logProvider = VcsLogManager.findLogProviders(listOf(vcsRoot), project)[root.path] ?: return@forEach
        val currentBranch = logProvider.getCurrentBranch(root.path) ?: return@forEach
        // The limit passed is arguments.to + 1, so commits 0 through to are fetched from the
        // current branch, counting from the newest.
        var commits = logProvider.getCommitsMatchingFilter(root.path, VcsLogFilterObject.collection(VcsLogFilterObject.fromBranch(currentBranch)), arguments.to + 1)
        // This also covers from greater than to: from = 10, to = 5 fetches at most six commits, so
        // that root is skipped.
        if (arguments.from >= commits.size) {
          return@forEach
        }

        // Drops the first from entries, so from = 5, to = 20 keeps commits 5 through 20, which is
        // sixteen commits.
        commits = commits.subList(arguments.from, commits.size)
        logProvider.readMetadata(root.path, commits.map { it.id.asString() }, collector)
      }
    }
    // This happens, for example, when every root was skipped.
    if (collector.result.isEmpty()) {
      return FunctionCallResult.Error(NoCommitsFound())
    }
    return FunctionCallResult.Success(collector.result.joinToString(",\n") {
      "Author: ${it.author} message: ${it.fullMessage} revision: ${it.id} date: ${DateFormatUtil.formatPrettyDateTime(it.timestamp)}"
    })
  }

  override fun getPresentationString(): String = LLMBundle.message("function.getting.vcs.log.status")
  /**
   * The result depends only on the registry flag, and project and sourceAction are not used.
   */
  override suspend fun isAvailable(project: Project, sourceAction: ChatSessionStorage.SourceAction): Boolean {
    return Registry.`is`("llm.smartChat.endpointEnabled.VcsLogEndpoint")

  }
}
