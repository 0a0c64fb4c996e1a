/*
 * Hosts an in-memory HTTP request file in an embeddable panel: the typed requests sit in an editor
 * on top, and their run output shows below in a vertical splitter. The constructor builds a light
 * virtual file, then its PSI file, document and editor. It tags both the PSI file and the editor
 * with one user-data key, so the owning panel can be found from either. Submitting builds a
 * throwaway run configuration from the current file text, executes it, and replaces the previous
 * console with the new one. The optional EditorHolder can reject individual requests and can take
 * over opening the scratch copy.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.TemplateManagerListener
import com.intellij.execution.ExecutionResult
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.execution.ui.ExecutionConsoleEx
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.execution.ui.layout.impl.JBRunnerTabs
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.httpClient.http.request.HttpRequestPlaceholderUtil
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.httpClient.http.request.run.RunHttpRequestProfileState
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfigurationType
import com.intellij.httpClient.http.request.run.config.HttpRequestRunType
import com.intellij.ide.actions.OpenFileAction
import com.intellij.ide.scratch.ScratchRootType
import com.intellij.lang.LangBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.EditorGutterComponentEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.JBSplitter
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.ui.components.panels.HorizontalLayout
import com.intellij.util.messages.MessageBusConnection
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel

import java.awt.BorderLayout

import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Owns disposal for everything it creates: the message bus connection and each console are
 * registered on this panel, and dispose releases the editor.
 */
class EmbeddedHttpClientEditor(
  private val project: Project,
  val container: EditorHolder? = null,
): BorderLayoutPanel(), Disposable {
  companion object {
    /**
     * Set in init on both the PSI file and the editor; within this class nothing else sets it.
     */
    private val EMBEDDED_HTTP_CLIENT_KEY = Key.create<EmbeddedHttpClientEditor>("http.request.embedded.editor")

    @JvmStatic
    fun isInEmbeddedHttpClientEditor(psiElement: PsiElement): Boolean {
      // Gives false for elements of any file that this class did not tag in init.
      return psiElement.containingFile.getUserData(EMBEDDED_HTTP_CLIENT_KEY) != null
    }

    @JvmStatic
    fun getEmbeddedHttpClientEditor(editor: Editor): EmbeddedHttpClientEditor? {
      return editor.getUserData(EMBEDDED_HTTP_CLIENT_KEY)
    }

    @JvmStatic
    fun getEmbeddedHttpClientEditor(psiElement: PsiElement): EmbeddedHttpClientEditor? {
      return psiElement.containingFile.getUserData(EMBEDDED_HTTP_CLIENT_KEY)
    }
  }

  /**
   * Starts empty and lives only in memory, so its text survives only if openFileInEditor copies it
   * to a scratch file.
   */
  private val tempFile = LightVirtualFile("tab.file", HttpRequestFileType.INSTANCE, "")
  /**
   * Construction fails here if the PSI built for the light file is not an HttpRequestPsiFile.
   */
  val psiFile: HttpRequestPsiFile = requireNotNull(PsiManager.getInstance(project).findFile(tempFile) as? HttpRequestPsiFile)
  val document: Document = requireNotNull(PsiDocumentManager.getInstance(project).getDocument(psiFile))
  /**
   * The last argument false makes this an editable editor rather than a viewer; it must be
   * released in dispose.
   */
  val editor: Editor = EditorFactory.getInstance().createEditor(document, project, HttpRequestFileType.INSTANCE, false)

  private val runResultPanel = JBPanelWithEmptyText(BorderLayout())
    .withEmptyText(RestClientBundle.message("http.request.endpoints.tab.run.empty.panel.label"))
  /**
   * Console of the last submit, disposed before the next submit so that only one result is shown
   * at a time.
   */
  private var currentConsole: Disposable? = null

  /**
   * Assigned in initComponent; init calls that before initListeners, so the listeners never find
   * it unset.
   */
  private lateinit var submitButton: JButton

  init {
    with(editor.settings) {
      isLineNumbersShown = false
      if (!ExperimentalUI.isNewUI()) {
        isFoldingOutlineShown = false
      }
      isShowIntentionBulb = false
      isRightMarginShown = false
    }

    (editor.gutter as EditorGutterComponentEx).apply {
      setPaintBackground(false)
    }

    // Tagging the PSI file lets the companion lookups resolve this panel from any element in the
    // file.
    psiFile.putUserData(EMBEDDED_HTTP_CLIENT_KEY, this)
    editor.putUserData(EMBEDDED_HTTP_CLIENT_KEY, this)

    // Tied to this panel, so the template and color-scheme subscriptions end when the panel is
    // disposed.
    val connection = project.messageBus.connect(this)
    initComponent(connection)
    initListeners(connection)
  }

  internal fun getRequests(): List<HttpRequestBlock> {
    return HttpRequestPsiUtils.getRequestBlocks(psiFile).toList()
  }

  /**
   * Runs when a live template starts in this editor, and the enabled-state and tooltip rules below
   * depend on it.
   */
  internal fun checkRequestsValid() {
    val requests = getRequests()

    // Enabled only with at least one request, no active template, and every request passing. For
    // example, with two requests where the second contains a placeholder, the button is disabled
    // and gets the plural tooltip.
    submitButton.isEnabled = requests.isNotEmpty()
                             && !editor.hasTemplates
                             && requests.none {
                                 // A request rejected by the holder fails whatever its
                                 // placeholders; without a holder only the placeholder check
                                 // applies.
                                 if (container != null && !container.isRequestValid(it.request)) true
                                 else HttpRequestPlaceholderUtil.containsPlaceholder(it.request)
                             }

    if (submitButton.isEnabled) {
      submitButton.toolTipText = null
    }
    else {
      // Chosen by count alone, so an empty file (zero requests) also gets the plural tooltip.
      submitButton.toolTipText = if (requests.size == 1) RestClientBundle.message("http.request.endpoints.tab.substitute.variables.to.submit.single.tooltip")
                                 else RestClientBundle.message("http.request.endpoints.tab.substitute.variables.to.submit.plural.tooltip")
    }

    // Restarts highlighting of the in-memory file so its annotations are recomputed.
    DaemonCodeAnalyzer.getInstance(project).restart(psiFile)
  }

  private fun initListeners(connection: MessageBusConnection) {
    document.addDocumentListener(object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) {
        val requests = getRequests()
        // Only relabels the button by request count; enabled state is not rechecked on edits.
        submitButton.text = if (requests.size == 1) RestClientBundle.message("http.request.endpoints.tab.submit.request.action.text")
                            else RestClientBundle.message("http.request.endpoints.tab.submit.requests.action.text")
      }
    })

    connection.subscribe(TemplateManager.TEMPLATE_STARTED_TOPIC, TemplateManagerListener {
      // The topic is project-wide, so templates started in other editors are ignored.
      if (it.editor == editor) checkRequestsValid()
    })
  }

  private fun initComponent(connection: MessageBusConnection) {
    val panel = BorderLayoutPanel()

    panel.addToCenter(editor.component)

    submitButton = JButton(RestClientBundle.message("http.request.endpoints.tab.submit.request.action.text"))
    // The click only schedules its work with invokeLater rather than running it inside the
    // listener.
    submitButton.addActionListener { invokeLater(null, EmbeddedHttpClientEditorInitComponentClosure1x1(this)) }
    val buttonPanel = JPanel(HorizontalLayout(0))
    buttonPanel.add(submitButton, HorizontalLayout.LEFT)

    val openInEditorButton = JButton(LangBundle.message("button.open.in.editor"))
    openInEditorButton.addActionListener { invokeLater(null, EmbeddedHttpClientEditorInitComponentClosure2x1(this)) }
    buttonPanel.add(openInEditorButton, HorizontalLayout.LEFT)

    panel.addToBottom(buttonPanel)

    fun applyInvisibleBackground() {
      val background = editor.colorsScheme.defaultBackground
      submitButton.background = background
      openInEditorButton.background = background
      panel.background = background
      buttonPanel.background = background
    }
    applyInvisibleBackground()
    connection.subscribe(EditorColorsManager.TOPIC, EditorColorsListener { applyInvisibleBackground() })

    buttonPanel.border = JBUI.Borders.empty()
    (editor as EditorEx).scrollPane.border = JBUI.Borders.empty()
    editor.component.border = JBUI.Borders.empty()

    // true makes the split vertical: editor and buttons on top, run results underneath.
    val splitter = JBSplitter(true).apply {
      setFirstComponent(panel)
      setSecondComponent(runResultPanel)

      runResultPanel.background = UIUtil.getListBackground()
    }

    addToCenter(splitter)
  }

  /**
   * A null index runs every request in the file; a number runs only the request at that index.
   */
  internal fun submitRequest(index: Int? = null) {
    runResultPanel.removeAll()
    // The old console is disposed even when the new run yields no result, leaving the panel
    // showing its empty text.
    currentConsole?.let(Disposer::dispose)
    val executionResult = getExecutionResult(index) ?: return
    val console = executionResult.executionConsole ?: return
    // Ties the console's lifetime to this panel, so disposing the panel also disposes a console
    // still on screen.
    Disposer.register(this, console)
    currentConsole = console

    // Falls back to the console's plain component when no runner layout tab can be extracted.
    val component: JComponent = getComponent(console) ?: console.component
    runResultPanel.add(component.withBorder(), BorderLayout.CENTER)

    // Starts the process only if start was not already notified, so it is never notified twice.
    if (!executionResult.processHandler.isStartNotified) {
      executionResult.processHandler.startNotify()
    }
  }

  private fun getExecutionResult(index: Int? = null): ExecutionResult? {
    val requestBlocks = HttpRequestPsiUtils.getRequestBlocks(psiFile)
    if (requestBlocks.isEmpty()) return null

    // Takes the first factory of the type; with none, nothing runs.
    val factory = HttpRequestRunConfigurationType.getInstance().configurationFactories.firstOrNull() ?: return null
    val runConfiguration = HttpRequestRunConfiguration(project, factory, "Embedded http client")
    val settings = runConfiguration.settings
    // The configuration receives the file text itself, not a path to the file.
    settings.fileText = psiFile.text
    // Request details are shown unless there is exactly one request: one request gives false,
    // three give true.
    settings.isShowInformationAboutRequest = getRequests().size != 1

    if (index != null) {
      settings.runType = HttpRequestRunType.SINGLE_REQUEST
      settings.index = index
    }

    // The cast throws if the state is not a RunHttpRequestProfileState.
    val state = runConfiguration.getState(DefaultRunExecutor.getRunExecutorInstance()) as RunHttpRequestProfileState
    return state.execute()
  }

  private fun getComponent(console: ExecutionConsole): JComponent? {
    // Only an ExecutionConsoleEx can build a runner layout; other consoles return null so the
    // caller uses their own component.
    if (console !is ExecutionConsoleEx) return null
    val ui = RunnerLayoutUi.Factory.getInstance(project).create("Embedded http client", "Http Client", "Http client", console).also {
      console.buildUi(it)
    }

    // Use the content of the first tab of the built runner layout
    val tab = ((ui.component.components.getOrNull(0) as? JPanel)?.components?.getOrNull(1) as? JBRunnerTabs)?.tabs?.firstOrNull()
    // Null whenever the built layout differs from the panel-then-tabs structure expected above.
    return tab?.component
  }

  private fun JComponent.withBorder(): JComponent {
    // Draws only a one-pixel top line, separating the results from the splitter above.
    border = JBUI.Borders.customLine(JBUI.CurrentTheme.ToolWindow.borderColor(), 1, 0, 0, 0)
    return this
  }

  /**
   * Creates the scratch file inside a write command named after the button, using the sanitized
   * project name plus "-endpoints.http". If no file comes back, nothing is opened.
   */
  fun openFileInEditor() {
    val file = WriteCommandAction.writeCommandAction(project)
      .withName(LangBundle.message("button.open.in.editor"))
      .compute<VirtualFile?, RuntimeException> {
        ScratchRootType.getInstance().createScratchFile(
          project,
          FileUtil.sanitizeFileName(project.name) + "-endpoints.http",
          HttpRequestLanguage,
          psiFile.text
        )
      } ?: return
    // A holder, when present, takes over opening; otherwise the file opens in the normal editor.
    if (container != null) container.openFile(file)
    else OpenFileAction.openFile(file, project)
  }

  override fun dispose() {
    EditorFactory.getInstance().releaseEditor(editor)
  }

  /**
   * Lets the embedding code veto individual requests in checkRequestsValid and decide how a
   * scratch copy is opened.
   */
  interface EditorHolder {
    fun isRequestValid(request: HttpRequest): Boolean
    fun openFile(virtualFile: VirtualFile)
  }
}
