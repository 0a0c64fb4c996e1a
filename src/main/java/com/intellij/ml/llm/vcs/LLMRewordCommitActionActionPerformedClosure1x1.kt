/*
 * Suspend closure that asks for a rewritten commit message and streams it into the commit message
 * field. It first runs CommitDiffProvider under a progress indicator to get the diff of the
 * selected commits. The tokenizer then trims that diff, and the trimmed diff is sent with the
 * current message as an edit request. A null response ends the closure and leaves the field
 * unchanged.
 */
package com.intellij.ml.llm.vcs

import com.intellij.ml.llm.core.grazieAPI.sendEditCommitMessageTaskRequest
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.openapi.progress.coroutineToIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.ui.CommitMessage
import com.intellij.vcs.log.VcsLogCommitSelection
import com.intellij.vcs.log.data.VcsLogData

import kotlinx.coroutines.CoroutineScope

class LLMRewordCommitActionActionPerformedClosure1x1(
    private val project: Project,
    private val currentMessage: String,
    private val logData: VcsLogData,
    private val selection: VcsLogCommitSelection,
    private val scope: CoroutineScope,
    private val commitMessage: CommitMessage,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val diff = coroutineToIndicator(CommitDiffProvider(logData, selection, project))
        val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
        val relevantDiff = tokenizer.trim(diff, 8192)

        val responseFlow = sendEditCommitMessageTaskRequest(project, relevantDiff, currentMessage) ?: return
        // A fresh builder on each run keeps streamed chunks from being appended to the text of an
        // earlier response.
        val message = StringBuilder()

        // The collector appends each received chunk to the message and shows it in the commit message field
        responseFlow.collect(CommitMessageStreamCollector(scope, message, commitMessage))
    }
}
