/*
 * Turns fixed quick-fix lines in HTTP request console output into clickable links, and runs the
 * matching fix when one is clicked. applyFilter matches the whole trimmed line against three
 * numbered option texts and one SSL format suggestion. For a match, QuickFixProvider returns a
 * link over the fix text, with a HyperlinkInfo built from a line offset. On a click,
 * ConsoleClickAction.navigate finds the console editor and the clicked offset, then calls execute.
 * Each action steps back by its line offset to an error line, which HttpRequestErrorFileFilter
 * parses into a file position and message. The action then edits environments, reruns the request
 * or adds an SSL "format" property.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.hint.HintUtil
import com.intellij.codeInsight.template.TemplateBuilderFactoryImpl
import com.intellij.codeInsight.template.impl.MacroCallNode
import com.intellij.codeInsight.template.macro.CompleteMacro
import com.intellij.execution.filters.FileHyperlinkRawData
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.filters.HyperlinkInfoBase
import com.intellij.httpClient.execution.HttpClientExecutorBundle.message
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpClientDataKeys
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentModificationFailedException
import com.intellij.httpClient.http.request.environment.addPropertyToObject
import com.intellij.httpClient.http.request.environment.addVariableToEnvironment
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.httpClient.http.request.run.HttpRequestActionsProvider
import com.intellij.httpClient.http.request.run.HttpRequestExecutorExtensionFactory
import com.intellij.ide.DataManager
import com.intellij.ide.actions.OpenFileAction
import com.intellij.json.psi.JsonElementGenerator
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.json.psi.JsonValue
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.CustomizedDataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.ValueKey
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.ex.temp.TempFileSystem
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.ThrowableRunnable
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import java.awt.event.InputEvent
import org.jetbrains.annotations.Nls
import org.jetbrains.io.LocalFileFinder

/**
 * Each console line goes through applyFilter on its own, so the options are matched by their exact
 * text and never by context.
 */
@Suppress("DialogTitleCapitalization")
class HttpRequestErrorFixFilter : Filter {
  /**
   * The numbered prefix is part of the compared text, so the console must print "1. " followed by
   * the message exactly as this string has it.
   */
  private val addEnvFileOption = "1. " + message("http.client.request.error.message.add.env.file.quickfix")
  private val addVariableToEnvOption = "2. " + message("http.client.request.error.message.add.to.env.quickfix")
  private val runWithEnvOption = "3. " + message("http.client.request.error.message.run.with.env.quickfix")
  /**
   * Computed once when the filter is built; if the message has no second line it stays null, and
   * the when branch below then never matches, since currentLine is a non-null String.
   */
  private val addFormatToConf: String? = getSslFileFormatFixSuggestionMessage()

  /**
   * entireLength minus line.length gives the console offset where this line starts; for example, a
   * 10-character line ending at 110 starts at 100. trimEnd drops the trailing newline so the
   * equality checks can succeed.
   */
  override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
    val provider = QuickFixProvider(entireLength - line.length, line.trimEnd())
    val currentLine = provider.currentLine
    return when (currentLine) {
      // The numbers 2, 3 and 4 tell how many lines above the clicked option the error line with
      // the file position sits, so option 1 reads two lines up and option 3 reads four lines up.
      addEnvFileOption -> provider.addQuickFix(message("http.client.request.error.message.add.env.file.quickfix"), 2, HttpRequestErrorFixFilterApplyFilterClosure)
      addVariableToEnvOption -> provider.addQuickFix(message("http.client.request.error.message.add.to.env.quickfix"), 3, HttpRequestErrorFixFilterApplyFilterClosure2)
      runWithEnvOption -> provider.addQuickFix(message("http.client.request.error.message.run.with.env.quickfix"), 4, HttpRequestErrorFixFilterApplyFilterClosure3)
      addFormatToConf -> {
        // Only the fix text pulled from the suggestion is linked; if it can't be extracted, the
        // filter returns null for this line.
        getSslFileFormatFixMessage()?.let { provider.addQuickFix(it, 2, HttpRequestErrorFixFilterApplyFilterClosure4x1) }
      }
      else -> null
    }
  }

  /**
   * lineBegin is an absolute offset in the console text, while indices in currentLine are relative
   * to that line.
   */
  private class QuickFixProvider(private val lineBegin: Int, val currentLine: String) {

    fun addQuickFix(
      @Nls message: String,
      lineOffset: Int,
      quickFixFactory: (Int) -> HyperlinkInfo
    ): Filter.Result {
      // The link range is shifted by lineBegin; for example, lineBegin 100 with the message at
      // index 3 and 8 characters long gives the range 103 to 111.
      val startIndex = currentLine.indexOf(message)
      return Filter.Result(
        lineBegin + startIndex, lineBegin + startIndex + message.length,
        quickFixFactory(lineOffset)
      )
    }
  }

  /**
   * Opens the new environment file action for the file named in the error, with the unresolved
   * variable name offered as the default.
   */
  internal class CreateNewEnvFileConsoleClickAction(private val lineOffset: Int) : ConsoleClickAction() {
    private val actionId = "HTTPClientNewEnvironmentFile"

    override fun execute(project: Project, editor: Editor, offset: Int, event: InputEvent) {
      val fileInfoLineNumber = editor.document.getLineNumber(offset) - lineOffset
      val (errorInfo, virtualFile) = getVariablePositionAndFileFromEditor(editor, fileInfoLineNumber, project) ?: return
      // Only the file and the default variable name are overridden; every other key comes from the
      // editor component's data context.
      val context = CustomizedDataContext.create(DataManager.getInstance().getDataContext(editor.component)) { name ->
        ValueKey.match(name)
          .ifEq(LangDataKeys.VIRTUAL_FILE).then(virtualFile)
          .ifEq(HttpClientDataKeys.ENV_VARIABLE_DEFAULT_NAME).then(errorInfo.variableName)
          .orNull()
      }
      ActionUtil.invokeAction(
        ActionManager.getInstance().getAction(actionId),
        context,
        ActionPlaces.UNKNOWN,
        event,
        null,
      )
    }
  }

  /**
   * Adds the unresolved variable to an environment that does not define it yet, asking the user to
   * choose only when there is more than one candidate.
   */
  internal class AddToExistingEnvConsoleClickAction(private val lineOffset: Int) : ConsoleClickAction() {
    override fun execute(project: Project, editor: Editor, offset: Int, event: InputEvent) {
      val fileInfoLineNumber = editor.document.getLineNumber(offset) - lineOffset
      val (errorInfo, virtualFile) = getVariablePositionAndFileFromEditor(editor, fileInfoLineNumber, project) ?: return
      val file = PsiManager.getInstance(project).findFile(virtualFile) ?: return
      // getEnvironments has already shown a hint when it returns an empty list, so returning here
      // without a message is enough.
      val environments = getEnvironments(editor, file, errorInfo.variableName)
      if (environments.isEmpty()) return
      // With exactly one candidate the variable is added at once and no popup is shown.
      if ((environments.singleOrNull()) != null) {
        addVariableToEnvironment(project, environments.first(), errorInfo.variableName, file, false).onFailure {
          // Only environment modification failures become an error hint in the editor; any other
          // failure is rethrown.
          if (it !is HttpClientEnvironmentModificationFailedException) throw it
          HintManager.getInstance().showErrorHint(editor, it.message)
        }
        return
      }

      // With two or more candidates, a list popup placed for the editor lets the user choose the
      // environment.
      JBPopupFactory.getInstance().createListPopup(
        HttpRequestErrorFixFilterAddToExistingEnvConsoleClickActionExecuteClosure(
          environments,
          project,
          errorInfo,
          file,
          editor,
          RestClientBundle.message("rest.client.request.execute.environment.popup.header")
        )
      ).showInBestPositionFor(editor)
    }

    /**
     * Returns the names of environments that do not define the variable; for example, dev with
     * host and an empty prod, for "host", gives ["prod"]. Separate hints tell apart having no
     * environments at all and every environment already defining the variable.
     */
    private fun getEnvironments(editor: Editor, context: PsiFile, variableName: String): List<String> {
      val allEnvironments = HttpClientEnvironmentsProvider.provideEnvironments(context).asList()
      if (allEnvironments.isEmpty()) {
        showMessage(editor, RestClientBundle.message("http.client.request.error.message.add.to.env.no.env.error"))
        return emptyList()
      }
      val environments = allEnvironments.filter { env -> env.variables.none { it == variableName } }
      if (environments.isEmpty()) {
        showMessage(editor, RestClientBundle.message("http.client.request.error.message.add.to.env.already.has.var.error", variableName))
        return emptyList()
      }
      return environments.map { it.name }
    }
  }

  /**
   * Reruns the failed request using an environment that already defines the unresolved variable.
   */
  internal class RunWithEnvAction(private val lineOffset: Int) : ConsoleClickAction() {

    override fun execute(
      project: Project,
      editor: Editor,
      offset: Int,
      event: InputEvent,
    ) {
      val fileInfoLineNumber = editor.document.getLineNumber(offset) - lineOffset
      val (errorInfo, virtualFile) = getVariablePositionAndFileFromEditor(editor, fileInfoLineNumber, project) ?: return

      val file = PsiManager.getInstance(project).findFile(virtualFile) ?: return
      val document = PsiDocumentManager.getInstance(project).getDocument(file) ?: return
      // Turns the line and column of the hyperlink into a document offset; for example, a line
      // starting at 120 with column 7 gives 127.
      val requestOffset = document.getLineStartOffset(errorInfo.position.documentLine) + errorInfo.position.documentColumn
      val element = file.findElementAt(requestOffset) ?: return
      // The request is found from the variable's position, so nothing happens if that offset lies
      // outside any request block.
      val httpRequestBlock = PsiTreeUtil.getParentOfType(element, HttpRequestBlock::class.java) ?: return
      // This is the reverse of the filter in AddToExistingEnvConsoleClickAction: only environments
      // that define the variable are kept.
      val environments = HttpClientEnvironmentsProvider
        .provideEnvironments(file)
        .asList()
        .filter { env -> env.variables.any { it == errorInfo.variableName } }
      if (environments.isEmpty()) {
        showMessage(editor, RestClientBundle.message("http.client.request.error.message.run.with.env.no.env.error", errorInfo.variableName))
        return
      }
      val strategy = HttpRequestActionsProvider.wrapToActionOrGroup(
        HttpRequestActionsProvider.getRunWithEnvActionsProvider(),
        HttpRequestExecutorExtensionFactory.getRunExtension()
      )
      // Only the first action built from the environment names is invoked.
      val actions = strategy.provideActions(httpRequestBlock.request, environments.map { it.name })
      val runAction = actions.first()
      // The action gets exactly this one request as its PSI elements and is made to use the stored
      // environment.
      val context = CustomizedDataContext.create(DataManager.getInstance().getDataContext(editor.component)) { name ->
        ValueKey.match(name)
          .ifEq(LangDataKeys.PSI_ELEMENT_ARRAY).then(arrayOf(httpRequestBlock.request))
          .ifEq(HttpClientDataKeys.FORCE_USING_STORED_ENVIRONMENT).then(true)
          .orNull()
      }
      // The default environment name is cleared before the action runs, so the action is invoked
      // with no default set.
      HttpRequestEnvironment.setDefaultEnvName(project, null)
      ActionUtil.invokeAction(
        runAction,
        context,
        ActionPlaces.UNKNOWN,
        event,
        null,
      )
    }
  }

  /**
   * Adds a "format" entry to the SSL certificate setting that the error points at, then starts a
   * completion template on its empty value.
   */
  internal class AddFormatToSslConfProperty(private val lineOffset: Int) : ConsoleClickAction() {
    override fun execute(
      project: Project,
      editor: Editor,
      offset: Int,
      event: InputEvent,
    ) {
      val positionInfoLine = editor.document.getLineNumber(offset) - lineOffset
      // Unlike the other actions, this one needs no variable name, only the file position from the
      // error line.
      val errorInformation = getErrorInformationFromEditor(editor, positionInfoLine, project) ?: return

      val vFile = getFileFromFileHyperlink(errorInformation.position) ?: return
      val psiFile = PsiManager.getInstance(project).findFile(vFile) ?: return
      val document = PsiDocumentManager.getInstance(project).getDocument(psiFile) ?: return
      val errorOffset = document.getLineStartOffset(errorInformation.position.documentLine) + errorInformation.position.documentColumn
      addFormat(psiFile, errorOffset)
    }

    /**
     * Which edit is made depends on the name of the nearest enclosing property; any other name
     * leaves the file unchanged.
     */
    private fun addFormat(file: PsiFile, errorOffset: Int) {
      val element = file.findElementAt(errorOffset) ?: return
      // Passing true makes the search start above the found leaf, so the property is the one that
      // contains the error offset.
      val parentOfType = PsiTreeUtil.getParentOfType(element, JsonProperty::class.java, true) ?: return
      when (parentOfType.name) {
        "clientCertificateKey" -> addToInlinedPath(file, parentOfType)
        "path" -> addToObject(file, parentOfType)
        "clientCertificate" -> addToInlinedPath(file, parentOfType)
      }
    }

    /**
     * Turns an inline path string into an object; for example, "clientCertificate": "a.pem"
     * becomes "clientCertificate": {"path": "a.pem", "format": ""}.
     */
    private fun addToInlinedPath(file: PsiFile, currentProperty: JsonProperty) {
      val pathValue: JsonValue = currentProperty.value ?: return
      // The file is opened first so that the selected text editor is this file's editor, which the
      // template later needs.
      OpenFileAction.openFile(file.virtualFile, file.project)
      val editor = FileEditorManager.getInstance(file.project).selectedTextEditor ?: return
      WriteCommandAction.writeCommandAction(file.project)
        .withName(RestClientBundle.message("http.request.env.ssl.add.format.fix.action"))
        .run(ThrowableRunnable<RuntimeException> {
          val jsonObject = JsonElementGenerator(file.project).createObject(
            """
              "path": ${pathValue.text},
              "format": ""
            """.trimIndent()
          )
          // replace returns the element that was put into the tree, so formatProperty is found in
          // the live file and not in the generated copy.
          val newObject = pathValue.replace(jsonObject) as JsonObject
          val formatProperty = newObject.findProperty("format") ?: return@ThrowableRunnable
          changeFormatProperty(editor, formatProperty)
        })
    }

    private fun addToObject(
      file: PsiFile,
      currentProperty: JsonProperty
    ) {
      // Only a path property that sits directly inside an object can get a sibling "format"
      // property.
      val currentObject = currentProperty.parent as? JsonObject ?: return
      OpenFileAction.openFile(file.virtualFile, file.project)
      val editor = FileEditorManager.getInstance(file.project).selectedTextEditor ?: return

      WriteCommandAction.writeCommandAction(file.project)
        .withName(RestClientBundle.message("http.request.env.ssl.add.format.fix.action"))
        .run(ThrowableRunnable<RuntimeException> {
          val generator = JsonElementGenerator(file.project)
          // createStringLiteral("").text is the two-quote literal, so the new property reads
          // "format": "".
          val formatProperty = generator.createProperty(
            "format",
            generator.createStringLiteral("").text
          )
          // The property that was actually inserted is used for the template, so nothing runs if
          // insertion yields null.
          val formatProperty1 = addPropertyToObject(generator, currentObject, formatProperty) ?: return@ThrowableRunnable
          changeFormatProperty(editor, formatProperty1)
        })
    }

    private fun addFormatProperty(file: PsiFile, formatPropertyProvider: () -> JsonProperty?) {
      OpenFileAction.openFile(file.virtualFile, file.project)
      val editor = FileEditorManager.getInstance(file.project).selectedTextEditor ?: return
      WriteCommandAction.writeCommandAction(file.project)
        .withName(RestClientBundle.message("http.request.env.ssl.add.format.fix.action"))
        .run(HttpRequestErrorFixFilterAddFormatToSslConfPropertyAddFormatPropertyClosure<RuntimeException>(formatPropertyProvider, this, editor))
    }

    /**
     * Must run inside the write command; it commits pending PSI changes to the document and
     * unblocks it, because the template edits the document directly.
     */
    @RequiresWriteLock
    internal fun changeFormatProperty(editor: Editor, formatProperty: JsonProperty) {
      PsiDocumentManager.getInstance(formatProperty.project).doPostponedOperationsAndUnblockDocument(editor.document)
      // The cast holds because both callers create this value as a string literal.
      val literal = formatProperty.value as JsonStringLiteral
      val templateBuilder = TemplateBuilderFactoryImpl.getInstance().createTemplateBuilder(literal)
      // The range 1 to textLength - 1 lies between the quotes, so completion fills the empty ""
      // value and the quotes stay.
      templateBuilder.replaceElement(literal, TextRange(1, literal.textLength - 1), MacroCallNode(CompleteMacro()))
      // Starts the template inline in the given editor, so completion begins inside the empty
      // quotes.
      templateBuilder.run(editor, true)
    }
  }

  /**
   * Pairs the file position taken from an error line with the variable name quoted in that error's
   * message.
   */
  internal data class VariablePosition(
    val position: FileHyperlinkRawData,
    val variableName: String,
  )

  /**
   * Makes a console hyperlink click usable by turning the click point into an editor and a
   * document offset, which every subclass needs to find its error line.
   */
  internal abstract class ConsoleClickAction : HyperlinkInfoBase() {
    abstract fun execute(project: Project, editor: Editor, offset: Int, event: InputEvent)

    override fun navigate(project: Project, hyperlinkLocationPoint: RelativePoint?) {
      if (hyperlinkLocationPoint == null) {
        LOG.warn("hyperlink location is null")
        return
      }
      // The console editor is found by matching the component that received the click against each
      // open editor's content component.
      val editor = EditorFactory.getInstance().allEditors.firstOrNull { editor ->
        editor.contentComponent == hyperlinkLocationPoint.originalComponent
      }
      if (editor == null) {
        LOG.warn("Cannot find editor")
        return
      }
      // The point goes from screen position to visual position, then logical position, then
      // offset, so folded or wrapped lines still map to the right place.
      val visualPosition = editor.xyToVisualPosition(hyperlinkLocationPoint.originalPoint)
      val offset = editor.logicalPositionToOffset(editor.visualToLogicalPosition(visualPosition))
      execute(project, editor, offset, hyperlinkLocationPoint.toMouseEvent())
    }
  }

  companion object {
    private val LOG: Logger = logger<HttpRequestErrorFixFilter>()

    /**
     * The variable name is the text between the first two single quotes of the error message.
     */
    private const val VARIABLE_SEPARATOR = "'"

    private fun getErrorInformationFromEditor(
      editor: Editor,
      lineNumber: Int,
      project: Project
    ): HttpRequestErrorFileFilter.ErrorInformation? {
      // Reads the full text of the given line without its line separator, which is what
      // HttpRequestErrorFileFilter parses.
      val fileInfoLine = editor.document.charsSequence.subSequence(
        editor.document.getLineStartOffset(lineNumber),
        editor.document.getLineEndOffset(lineNumber)
      ).toString()
      return HttpRequestErrorFileFilter.getInstance(project).getErrorInformation(fileInfoLine)
    }

    private fun getVariablePositionFromEditor(editor: Editor, lineNumber: Int, project: Project): VariablePosition? {
      val errorInformation = getErrorInformationFromEditor(editor, lineNumber, project) ?: return null

      // For example, "Unresolved variable 'host' in request" gives "host"; if the message has no
      // quote, both calls return their input, so the whole message becomes the name.
      val variableName = errorInformation.message
        .substringAfter(VARIABLE_SEPARATOR)
        .substringBefore(VARIABLE_SEPARATOR)
      return VariablePosition(errorInformation.position, variableName)
    }

    private fun getVariablePositionAndFileFromEditor(editor: Editor, lineNumber: Int, project: Project): Pair<VariablePosition, VirtualFile>? {
      val errorInfo = getVariablePositionFromEditor(editor, lineNumber, project) ?: return null
      // Either step can fail, and both fail the same way: no pair is returned and the calling
      // action stops quietly.
      val virtualFile = getFileFromFileHyperlink(errorInfo.position) ?: return null
      return errorInfo to virtualFile
    }

    private fun getFileFromFileHyperlink(fileHyperlinkRawData: FileHyperlinkRawData): VirtualFile? {
      // The path is first looked up as a local file, and only if that fails is it looked up, with
      // a refresh, in the temporary file system.
      return (LocalFileFinder.findFile(fileHyperlinkRawData.filePath)
              ?: TempFileSystem.getInstance().refreshAndFindFileByPath(fileHyperlinkRawData.filePath))
    }

    /**
     * Shows an information balloon above the best popup spot in the editor; it fades out after
     * 3000 ms.
     */
    private fun showMessage(editor: Editor, @NlsContexts.HintText message: String) {
      val label = HintUtil.createInformationLabel(message)
      val tooltip = JBPopupFactory.getInstance().createBalloonBuilder(label)
        .setFadeoutTime(3000)
        .setFillColor(HintUtil.getInformationColor())
        .createBalloon()
      val point = JBPopupFactory.getInstance().guessBestPopupLocation(editor)
      tooltip.show(point, Balloon.Position.above)
    }

    /**
     * Returns the trimmed second line of the SSL format-guess error message,
     * which holds the suggestion for fixing the SSL configuration file format.
     *
     * @return the suggestion line, or `null` if the message has no second line.
     */
    private fun getSslFileFormatFixSuggestionMessage(): String? {
      // Both placeholders get empty strings, so the result has only the fixed wording, which is
      // what the filter compares console lines against.
      val errorString = RestClientBundle.message("http.request.env.ssl.conf.guess.format.from.extension.error", "", "")
      return errorString.split('\n').getOrNull(1)?.trim()
    }

    /**
     * Extracts the fix text from the suggestion message: the part after the colon (:),
     * without leading whitespace, up to the first dot (.).
     *
     * @return the fix text, or `null` if the suggestion is missing or has no colon or dot.
     */
    private fun getSslFileFormatFixMessage(): String? {
      val suggestion = getSslFileFormatFixSuggestionMessage() ?: return null
      val colonIndex = suggestion.indexOf(":")
      if (colonIndex == -1) return null
      // Skips the whitespace after the colon; for example, "Hint: set format." has its colon at 4,
      // so fixBegin is 6, the dot is at 16 and the result is "set format".
      val fixBegin = colonIndex + 1 + suggestion.substring(colonIndex + 1).takeWhile { it.isWhitespace() }.length
      // The dot is searched from fixBegin, so a dot before the colon is not used.
      val dotIndex = suggestion.indexOf(".", fixBegin)
      // Without a dot after the fix text there is no end to cut at, so no link is made for the
      // suggestion line.
      if (dotIndex == -1) return null
      return suggestion.substring(fixBegin, dotIndex)
    }
  }
}
