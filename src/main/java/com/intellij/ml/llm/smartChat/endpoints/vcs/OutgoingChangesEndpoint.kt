/*
 * Lets the chat model ask for commits that are committed locally but not yet pushed, as a summary
 * and a diff. The call walks every VCS root of the project. For each root it finds the push
 * support, the repository, and the default push target. It then asks for the outgoing commits
 * between source and target and turns them into a summary and a diff. The text from all roots is
 * joined and truncated, and a registry flag controls availability.
 */
package com.intellij.ml.llm.smartChat.endpoints.vcs

import ai.grazie.model.llm.chat.function.LLMFunction
import com.intellij.dvcs.DvcsUtil
import com.intellij.dvcs.push.PushSpec
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallResult
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpoint
import com.intellij.ml.llm.smartChat.endpoints.search.parametersFromJson
import com.intellij.ml.llm.vcs.LLMExplainCommitAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vcs.ProjectLevelVcsManager

class OutgoingChangesEndpoint :
  SmartChatEndpoint {

  override val llmFunction: LLMFunction get() {
    return LLMFunction(
      "get_outgoing_changes",
      "Returns outgoing local commits diff for the project ",
      parametersFromJson(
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

  override suspend fun call(serializedArguments: String, project: Project): FunctionCallResult {
    val roots = ProjectLevelVcsManager.getInstance(project).allVcsRoots
    var toReturn = ""
    // Roots with no push support, no repository, or no default target add nothing, so the result
    // can be an empty string.
    for (vcsRoot in roots) {
      val vcs = vcsRoot.vcs!!
      val pushSupport = DvcsUtil.getPushSupport(vcs)
      if (pushSupport != null) {
        val repo = pushSupport.repositoryManager.getRepositoryForRoot(vcsRoot.path)
        if (repo != null) {
          val source = pushSupport.getSource(repo)
          val defaultTarget = pushSupport.getDefaultTarget(repo, source)
          if (defaultTarget != null) {
            val ps = PushSpec(source, defaultTarget)
            // The push spec pairs the repository's current source with its default target, which
            // bounds which commits count as outgoing.
            val result = pushSupport.outgoingCommitsProvider.getOutgoingCommits(repo, ps, true)
            val (summary, diff) = LLMExplainCommitAction.calculateDiff(result.commits, project)
            // The root name header is added only when there are several roots, so output for a
            // single root stays unprefixed.
            if (roots.size > 1) {
              toReturn += "For vcs root: ${vcsRoot.path.name}\n"
            }
            // trimMargin strips up to each "|", so every root adds a "Summary:" line and a "Diff:"
            // line, each ending in a newline.
            toReturn += """
        |Summary: $summary
        |Diff: $diff
      """.trimMargin() + "\n"
          }
        }
      }
    }
    // The joined text for all roots is truncated once here, not per root, so later roots may be
    // cut first.
    return FunctionCallResult.Success(naiveDiffTruncation(toReturn))
  }

  override fun getPresentationString(): String {
    return LLMBundle.message("function.outgoing.commits")
  }

  override suspend fun isAvailable(project: Project, sourceAction: ChatSessionStorage.SourceAction): Boolean {
    return Registry.`is`("llm.smartChat.endpointEnabled.OutgoingChangesEndpoint")
  }
}
