/*
 * Serves the chat model's open_commit function by returning a summary and diff of the requested
 * commits for each VCS root of the project. call first decodes the commit hashes from the
 * arguments. For each root it then looks up the root's VCS and log provider, reads the full commit
 * details and passes them to LLMExplainCommitAction.calculateDiff. The per-root texts are joined
 * into one string and passed through naiveDiffTruncation before being returned as a success
 * result.
 */
package com.intellij.ml.llm.smartChat.endpoints.vcs

import ai.grazie.model.llm.chat.function.LLMFunction
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallResult
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.smartChat.endpoints.MalformedArgumentsError
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpoint
import com.intellij.ml.llm.smartChat.endpoints.search.parametersFromJson
import com.intellij.ml.llm.vcs.LLMExplainCommitAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vcs.ProjectLevelVcsManager
import com.intellij.util.CollectConsumer
import com.intellij.vcs.log.VcsCommitMetadata
import com.intellij.vcs.log.VcsFullCommitDetails
import com.intellij.vcs.log.impl.VcsLogManager
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

class VcsOpenCommitsEndpoint : SmartChatEndpoint {
  /**
   * A new LLMFunction is built on each read; its schema asks the model for an object whose
   * required commitIds field is an array of hash strings, which is the shape CommitIds decodes.
   */
  override val llmFunction: LLMFunction
    get() = LLMFunction(
      name = "open_commit",
      description = "Return the diff of commit/commits in the project repository",
      parameters = parametersFromJson("""
    {
        "type": "object",
        "properties": {
            "commitIds": {
                "type": "array",
                "description": "Commit hash ids",
                "items": {
                  "type": "string"
                }
            }
        },
        "required": ["commitIds"]
    }
""".trimIndent())
    )

  override suspend fun call(serializedArguments: String, project: Project): FunctionCallResult {
    val vcsRoots = ProjectLevelVcsManager.getInstance(project).allVcsRoots

    // Arguments must match the schema's required commitIds array, otherwise an error result is given.
    val json = try { Json.decodeFromString(CommitIds.serializer(), serializedArguments) }
               catch (e: SerializationException) { return FunctionCallResult.Error(MalformedArgumentsError()) }

    // Collects one Summary/Diff block per root that reaches calculateDiff; roots skipped by the
    // continue statements below add nothing.
    var response = ""

    for (vcsRoot in vcsRoots) {
      val root = vcsRoot.path
      val vcs = ProjectLevelVcsManager.getInstance(project).getVcsRootObjectFor(root) ?: continue


      // findLogProviders returns a map keyed by root, so a root with no provider is skipped.
      val provider = VcsLogManager.findLogProviders(listOf(vcs), project)[root] ?: continue
      val collector = CollectConsumer<VcsCommitMetadata>()
      // Each id gets its own readFullDetails call, and all of them feed the same collector, so two
      // ids give this root up to two entries.
      json.commitIds.forEach {
        provider.readFullDetails(root, listOf(it), collector)
      }

      // The cast assumes every collected item is a full commit details object, which calculateDiff
      // takes to produce its summary and diff pair.
      val details = collector.result.map { it as VcsFullCommitDetails }
      val (summary, diff) = LLMExplainCommitAction.calculateDiff(details, project)

      response += """
        Summary: $summary
        Diff: $diff
      """.trimMargin()
    }

    // Truncation runs once on the text from all roots, after the loop, not on each root
    // separately.
    val result = naiveDiffTruncation(response)

    return FunctionCallResult.Success(result)
  }

  @Serializable
  class CommitIds(val commitIds: List<String>)

  override fun getPresentationString(): String {
    return LLMBundle.message("function.open.commits.status")
  }

  /**
   * Only the registry flag decides availability; project and sourceAction are not used.
   */
  override suspend fun isAvailable(project: Project, sourceAction: ChatSessionStorage.SourceAction): Boolean {
    return Registry.`is`("llm.smartChat.endpointEnabled.VcsOpenCommitEndpoint")
  }
}
