/*
 * Asks the AI Assistant chat to explain a DataFrame shown in a notebook table viewer. The action
 * is shown only when the event's data context holds a table viewer that loads the full table.
 * actionPerformed picks a variable name, builds the prompt texts, then launches a coroutine in the
 * project's assistant scope. The name comes from the cell's last line, read through Python PSI or
 * by stripping console prompts, or else from the viewer's current expression. The coroutine opens
 * the chat tool window on the EDT, creates a session, focuses it on the EDT, trims the internal
 * text to the soft token limit and sends it.
 */
package com.intellij.ml.llm.jupyter

import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionHost
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.core.chat.session.FocusedChatSessionHost
import com.intellij.ml.llm.core.chat.session.SimpleChat
import com.intellij.ml.llm.core.models.openai.injectItem
import com.intellij.ml.llm.core.tokenizer.TokenQuota
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.ml.llm.intentions.chat.AbstractChatIntention
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.DocumentUtil
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.psi.PyStatement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.plugins.notebooks.jupyter.python.JupyterPyDialect
import org.jetbrains.plugins.notebooks.tables.api.DSPanelInfo
import org.jetbrains.plugins.notebooks.tables.panel.DS_TABLE_DATA_KEY
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines

private val CONSOLE_PREFIX = "   ...: "

/**
 * Matches an input prompt such as "In [7]: " with any run of digits; the text fallback in
 * getVariableData removes every match.
 */
internal val IN_PREFIX = Regex("In \\[\\d+]: ")

class PyExplainDataFrameAction : AnAction() {

    // update only reads the event's data context, so it is asked to run on a background thread.
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
        val viewer = e.getData(DS_TABLE_DATA_KEY)?.viewer
        e.presentation.isEnabledAndVisible = viewer != null && viewer.loadFullTable
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val viewer = e.getData(DS_TABLE_DATA_KEY)?.viewer ?: return
        val dataFrameInfo = viewer.dataFrameInfo
        // The file is re-read as the Jupyter Python dialect; it may be null and is only passed on
        // as the chat context's file.
        val psi: PsiFile? = e.getData(PlatformDataKeys.PSI_FILE)?.viewProvider?.getPsi(JupyterPyDialect)

        val panelInfo = viewer.panelInfo
        val variableData = getVariableData(panelInfo)

        // Without variable data the viewer's current expression names the frame and the range
        // stays empty.
        val varName = variableData?.name ?: viewer.currentExpression
        val wholeRange = variableData?.range ?: TextRange.EMPTY_RANGE

        val properties = createChatAttachmentText(varName, dataFrameInfo)

        val prompt = AbstractChatIntention.Prompt(
            "Explain Python DataFrame: {name}",
            "Explain Python DataFrame named {name}. {properties}."
        )
        // The shown text gets only the name, so with varName "df" the user sees "Explain Python
        // DataFrame: df", while the internal text also carries the properties text.
        val displayText = prompt.displayPrompt.injectItem("{name}", varName)

        val internalText = prompt.internalPrompt
            .injectItem("{name}", varName)
            .injectItem("{properties}", properties)

        val message = AbstractChatIntention.RequestDescription(
            displayText.toString(), internalText.toString(), emptyList(), emptyList(), wholeRange,
        )
        // The chat work runs in the project's assistant scope, so actionPerformed returns without
        // waiting for it.
        AIAssistantServiceScope.getScope(project).launch { performChatAction(project, message, psi) }
    }

    // Returns null when the editor, document, cell interval or its lines are missing; otherwise
    // the range is always that of the interval's last line.
    private fun getVariableData(panelInfo: DSPanelInfo): VariableData? {
        val editor: Editor = panelInfo.editor ?: return null
        val document: Document = editor.document ?: return null
        val interval: NotebookCellLines.Interval = panelInfo.interval ?: return null
        val lastFragmentLine: Int = interval.lines?.endInclusive ?: return null
        val lastLineTextRange = DocumentUtil.getLineTextRange(document, lastFragmentLine)
        val textOfLastStatement = document.getText(lastLineTextRange)
        // PSI is tried first; the prompt stripping below runs only when it yields no statement.
        val varNamePython = getLastStatementFromPsi(panelInfo, document, lastLineTextRange)
        if (varNamePython != null) {
            return VariableData(varNamePython, lastLineTextRange)
        }
        // Without PSI, strip the console prompts from the text of the last line
        val varName = when {
            // An empty continuation prompt: the statement is on the line before
            textOfLastStatement == "   ...: " -> {
                val previousFragmentLine = lastFragmentLine - 1
                val previousLineTextRange = DocumentUtil.getLineTextRange(document, previousFragmentLine)
                document.getText(previousLineTextRange).replace("   ...: ", "")
            }
            else -> {
                // For a last line "In [3]: df " the continuation prompt is absent, IN_PREFIX
                // removes "In [3]: ", and trimming gives "df".
                val outPrefix = textOfLastStatement.replace("   ...: ", "")
                IN_PREFIX.replace(outPrefix, "")
            }
        }
        // The range stays that of the last line even when the name was taken from the line above.
        return VariableData(varName.trim(), lastLineTextRange)
    }

    // Returns null at any missing step: no editor, project, virtual file, PSI file or Python-kind
    // language. Otherwise it returns the text of the PyStatement at the line's start offset. The
    // false flag lets that statement begin before the offset, and its text may span more than one
    // line.
    private fun getLastStatementFromPsi(
        panelInfo: DSPanelInfo,
        document: Document,
        textRange: TextRange
    ): String? {
        val editor: Editor = panelInfo.editor ?: return null
        val project: Project = editor.project ?: return null
        val file: VirtualFile = FileDocumentManager.getInstance().getFile(document) ?: return null
        val psiFile = file.findPsiFile(project) ?: return null
        // The first view-provider language that is a kind of Python is used, so notebook dialects
        // of Python match too.
        val pythonLanguage = psiFile.viewProvider.languages.firstOrNull { it.isKindOf(PythonLanguage.INSTANCE) } ?: return null
        val pythonPsi = psiFile.viewProvider.getPsi(pythonLanguage) ?: return null
        val lastStatement = PsiTreeUtil.findElementOfClassAtOffset(pythonPsi, textRange.startOffset, PyStatement::class.java, false)
        return lastStatement?.text
    }

    private suspend fun performChatAction(
        project: Project,
        message: AbstractChatIntention.RequestDescription,
        psiFile: PsiFile?,
    ) {
        // The tool window is activated on the EDT before the session is created and sent to.
        withContext(Dispatchers.EDT, PyExplainDataFrameActionPerformChatActionClosure2(project))
        val chatCreationContext = ChatCreationContext(
            ChatOrigin.CustomIntention,
            ChatSessionStorage.SourceAction.PYTHON_EXPLAIN_DATA_FRAME,
            psiFile,
        )
        createChatAndSendMessage(project, message, chatCreationContext)
    }

    private suspend fun createChatAndSendMessage(
        project: Project,
        message: AbstractChatIntention.RequestDescription,
        context: ChatCreationContext,
    ) {
        val chat =
            project.service<ChatSessionHost>().createChatSession(context)
        // Focusing touches the UI and so is switched to the EDT; the session itself is created on
        // the calling dispatcher.
        withContext(Dispatchers.EDT) { project.service<FocusedChatSessionHost>().focusChatSession(chat) }
        // Only the internal text is cut to the soft token limit; the display text is sent as
        // built.
        val internalText = TokenizerAccessPointService.getInstance().getTokenizer().trim(message.internalText, TokenQuota.getMessageSoftTokenLimit())
        chat.send(project, message.displayText, internalText, message.attachments, SimpleChat)
    }
}
