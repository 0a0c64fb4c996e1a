/*
 * Adds an IDE action, enabled only in internal mode, that builds an LLM chat from project and web
 * page context and streams the model's reply into the selected editor. actionPerformed reads the
 * important-elements storage from the action context and starts a cancellable background task
 * running generateTest. generateTest first builds the whole chat in a blocking coroutine, then
 * sends it and collects the response flow. Each chunk is written inside a write action and
 * command.
 */
package com.intellij.ml.llm.uiTestGeneration

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import com.intellij.aqua.frameworks.core.completion.ImportantElementsStorage
import com.intellij.lang.Language
import com.intellij.ml.llm.core.AQUA_GENERATE_TEST_FOR_PAGE_PROMPT_ID
import com.intellij.ml.llm.core.grazieAPI.sendGrazieChatRequest
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressIndicatorProvider
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.IntellijInternalApi
import com.intellij.platform.ide.progress.withBackgroundProgress
import org.jetbrains.annotations.ApiStatus

@IntellijInternalApi
@ApiStatus.Internal
class GenerateTestForPageAction : AnAction(actionTitle) {

    /**
     * BGT makes the platform call update on a background thread.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
        // Outside internal mode the action stays in menus but cannot be invoked.
        e.presentation.isEnabled = ApplicationManager.getApplication().isInternal
        e.presentation.text = actionTitle
    }

    override fun actionPerformed(e: AnActionEvent) {
        // Throws if the event carries no project.
        val project = e.project!!
        // If the context has no storage, the action returns without doing anything.
        val importantElementsStorage = e.getData(ImportantElementsStorage.KEY) ?: return

        // The task can be cancelled; it uses the current progress indicator, or an empty one when
        // none exists.
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(object : Task.Backgroundable(project, "Magic", true) {
            override fun run(indicator: ProgressIndicator) {
                generateTest(project, importantElementsStorage)
            }
        }, ProgressIndicatorProvider.getInstance().progressIndicator ?: EmptyProgressIndicator())
    }

    private fun generateTest(project: Project, importantElementsStorage: ImportantElementsStorage) {
        @Suppress("TestOnlyProblems")
        val builder = UITestGenerationContextBuilder(project, importantElementsStorage, Language.findLanguageByID("TypeScript")!!)
        val result = LLMChat.build {
            runBlockingCancellable {
                withBackgroundProgress(project, "AI Assistant: initializing") {
                    // The three builder calls run in order against the chat being built: project
                    // context, then web page context, then the request.
                    with(builder) { this@build.buildProjectContext() }
                    with(builder) { this@build.buildWebPageContextAsync() }
                    with(builder) { this@build.buildTheRequest() }
                }
            }
        }

        runBlockingCancellable {
            withBackgroundProgress(project, "AI Assistant: generating test") {
                // A null flow ends the progress block and writes nothing.
                val flow = sendGrazieChatRequest(project,
                                                 AQUA_GENERATE_TEST_FOR_PAGE_PROMPT_ID,
                                                 result,
                                                 OpenAIProfileIDs.Chat.GPT4) ?: return@withBackgroundProgress
                // Each streamed chunk is appended to the end of the document open in the selected editor
                flow.collect {
                    writeAction {
                        // The selected editor is looked up again for each chunk, and a chunk is
                        // dropped when there is no editor or no document.
                        val editor = FileEditorManager.getInstance(project).selectedEditor ?: return@writeAction
                        val selected = FileDocumentManager.getInstance().getDocument(editor.file) ?: return@writeAction
                        // Stream chunks are always appended at the end of the document, which
                        // also works for a document with no lines.
                        val offset = selected.textLength
                        // The insert runs as a named command, with the document passed as its
                        // group id.
                        CommandProcessor.getInstance().executeCommand(project, {
                            selected.insertString(offset, it.content)
                        }, "", "AI Assistant input", selected)
                    }
                }
            }
        }
    }
}
