/*
 * Acts as the coroutine body launched by the explain-commit action. It first loads the commit data
 * under a background progress indicator. It then runs two EDT steps, one with the tool window and
 * one with a new chat session. Finally it sends the request with the diff attached. Each step
 * waits for the previous one. A `VcsException` during loading shows a dialog and stops before any
 * chat is created, while failures while sending are reported or logged.
 */
package com.intellij.ml.llm.vcs

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.context.ChatAttachment
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionHost
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.core.chat.session.SimpleChat
import com.intellij.ml.llm.core.grazieAPI.getErrorDescriptor
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.VcsException
import com.intellij.openapi.wm.ToolWindow
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.vcs.log.VcsLogCommitSelection
import com.intellij.vcs.log.data.VcsLogData
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the selected commits' details, opens a chat session and asks the assistant to explain them.
 */
internal class LLMExplainCommitActionActionPerformedClosure(
  private val project: Project,
  private val logData: VcsLogData,
  private val commits: VcsLogCommitSelection,
  private val toolWindow: ToolWindow,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The background step yields a pair: a list of commit subjects for the visible message and the
    // diff text for the attachment.
    val (commitMessages, commitDiffs) = try {
      // The tokenizer is obtained before the progress starts and is passed into the loading step.
      val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
      withBackgroundProgress(project, LLMBundle.message("progress.title.loading.commit.details"),
                             LLMExplainCommitActionActionPerformedClosure1x1(logData, commits, project, tokenizer))
    }
    catch (ex: VcsException) {
      val msg = ex.message
      // Only `VcsException` is handled here; any other exception from loading propagates out of
      // the coroutine.
      showErrorDialog(project, LLMBundle.message("dialog.message.failed.to.retrieve.commit.details", msg))
      return
    }

    // This step must finish before the chat session is created.
    withContext(Dispatchers.EDT, LLMExplainCommitActionActionPerformedClosure1x2(toolWindow))

    val chat = project.service<ChatSessionHost>().createChatSession(ChatCreationContext(ChatOrigin.AIAssistantTool, ChatSessionStorage.SourceAction.EXPLAIN_COMMIT))

    withContext(Dispatchers.EDT, LLMExplainCommitActionActionPerformedClosure1x3(project, chat))
    // The diff goes as a visible attachment, while the prompt below is sent as internal text and
    // not shown as the user's message.
    val contextItem = ChatAttachment("Details of commit", commitDiffs, ChatAttachment.Kind.Visible)

    val instructions = """You are an experienced software developer who can help me understand a commit.
              Explain this commit.
              Do not mention filenames.
              Ignore any changes to imports and requires.
              Keep the explanation under five sentences. Don't explain changes in test files.""".trimIndent()


    // One subject "\"Fix\"" yields: Explain the commit "Fix". Two subjects yield: Explain the
    // commits: "A","B", joined by a comma with no space.
    val message = if (commitMessages.size == 1) "Explain the commit ${commitMessages[0]}"
    else "Explain the commits: ${commitMessages.joinToString(",")}"

    try {
      chat.send(project = project,
        displayText = message,
        internalText = instructions,
        attachments = listOf(contextItem),
        kind = SimpleChat)
    }
    catch (e: CancellationException) {
      // do nothing
    }
    catch (t: Throwable) {
      // Errors that carry a descriptor are shown to the user, and all others go only to the log.
      val errorState = t.getErrorDescriptor()
      if (errorState != null) {
        showErrorDialog(project, errorState.text)
      }
      else {
        scope.thisLogger().error(t)
      }
    }
  }
}
