/*
 * Exposes a no-argument chat function that reports the focused editor's file path and the code at
 * its caret or selection. Inside one read action it resolves the selected text editor, its
 * document and PSI file, then pairs a range pointer over the caret's selection with the file's
 * presentable URL. After the read action, each applicable CaretCodeProvider is asked for an
 * element through that pointer. The non-null answers are joined into the success text, and a
 * registry flag alone controls availability.
 */
package com.intellij.ml.llm.smartChat.endpoints

import ai.grazie.model.llm.chat.function.LLMFunction
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallResult
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.intentions.chat.SelectionTarget
import com.intellij.ml.llm.smartChat.endpoints.search.parametersFromJson
import com.intellij.model.Pointer
import com.intellij.openapi.application.readAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiDocumentManager

class GetCodeAtCaretEndpoint : SmartChatEndpoint {
    override val llmFunction: LLMFunction
        get() = LLMFunction(
            name = "get_code_at_caret",
            description = """
                Retrieves the code fragment currently being accessed (or being under caret) in the opened and focused file.
                Provides information about selected code if any.
            """.trimIndent(),
            parameters = parametersFromJson(
                """
                    {
                        "type": "object",
                        "properties": {
                        },
                        "required": []
                    }
                    """.trimIndent()
            )
        )

    override suspend fun call(serializedArguments: String, project: Project): FunctionCallResult {
        // Any failed lookup makes the read action yield null, so the call returns a NoCarretError
        // with text "null" instead of a success.
        val (pointer, url) = readAction {
            val fileEditorManager = FileEditorManager.getInstance(project)
            val editor = fileEditorManager.selectedTextEditor ?: return@readAction null
            val document = editor.document ?: return@readAction null
            val psiFile = (PsiDocumentManager.getInstance(project)
                .getPsiFile(document)) ?: return@readAction null
            // Only the current caret is read, so any other carets in a multi-caret edit are
            // ignored.
            val selectionRange = editor.caretModel.currentCaret.selectionRange
            // The pointer rebuilds a SelectionTarget from the file and range it tracks, so
            // providers can use it after the read action has ended.
            val pointer: Pointer<SelectionTarget> = Pointer.fileRangePointer(psiFile, selectionRange) { newFile, newRange ->
                SelectionTarget(newFile, newRange)
            }
            pointer to psiFile.virtualFile.presentableUrl
        } ?: return FunctionCallResult.Error(NoCarretError("null"))
        val element =
            CaretCodeProvider.applicableProviders(project).mapNotNull {
                it.getFrontendElement(project, pointer)
            }
        return FunctionCallResult.Success(
        """
        File path: ${url}
        Element: ${element.joinToString("\n")}
        """.trimIndent()
        )
    }

    override fun getPresentationString(): String {
        return LLMBundle.message("function.get.code.at.caret.position.status")
    }

    /**
     * The source action is not consulted.
     */
    override suspend fun isAvailable(project: Project, sourceAction: ChatSessionStorage.SourceAction): Boolean {
        return Registry.`is`("llm.smartChat.endpointEnabled.GetCodeAtCaretEndpoint")
    }
}
