/*
 * Builds the console panel for a JavaScript debug session, with the message history in the center,
 * an input editor with a prompt icon below it, and an optional header on top. Printed text,
 * hyperlinks and echoed user input are not written to the history directly: each is wrapped in an
 * action object and handed to consolePrinter in a coroutine launched on coroutineScope. Clearing
 * runs on the EDT against historyView, and it is skipped once the view is disposed. Characters
 * typed while the history has focus are passed on to the input editor. Many LanguageConsoleView
 * operations that have no meaning here throw UnsupportedOperationException.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.ExecutionBundle
import com.intellij.execution.console.ConsoleExecutionEditor
import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.execution.console.LanguageConsoleView
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.icons.AllIcons
import com.intellij.ide.highlighter.HighlighterFactory
import com.intellij.idea.ActionsBundle
import com.intellij.injected.editor.EditorWindow
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.lang.Language
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.actionSystem.Toggleable
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.psi.PsiFile
import com.intellij.ui.Gray
import com.intellij.ui.JBColor
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.border.CustomLineBorder
import com.intellij.util.DocumentUtil
import com.intellij.util.IconUtil
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.ui.UIUtil
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.FontMetrics
import java.awt.Graphics
import java.awt.Point
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.values.Value

/**
 * Editor-related LanguageConsoleView calls go to a ConsoleExecutionEditor built from helper;
 * project, title, file and language calls go to helper itself.
 */
class WebConsoleView(
  private val coroutineScope: CoroutineScope,
  private val helper: LanguageConsoleImpl.Helper,
  private val debugProcess: JavaScriptDebugProcess<*>,
  private val settings: WebConsoleViewSettings,
  private val historyView: WebConsoleHistoryView,
  private val consolePrinter: ConsolePrinter,
) : JPanel(BorderLayout()), LanguageConsoleView {
  /**
   * This is the same object as historyView, exposed through its MessagePrinter type.
   */
  internal val printer: MessagePrinter
    get() = historyView

  /**
   * The init block must call helper.setupEditor on this editor before initComponent builds its
   * component.
   */
  private val consoleExecutionEditor = ConsoleExecutionEditor(helper)
  /**
   * The visibility of this panel is the console-editor-enabled state; see isConsoleEditorEnabled.
   */
  private val executionPanel = JPanel(BorderLayout())

  /**
   * The setter removes the previous header before adding the new one, so NORTH never holds more
   * than one header. Assigning null only removes the current header.
   */
  internal var headerComponent: Component? = null
    set(header) {
      field?.let { remove(it) }
      header?.let { add(it, BorderLayout.NORTH) }

      revalidate()
      repaint()

      field = header
    }

  /**
   * This is non-null while a search is active. SearchAction creates a session only when this is
   * null, and searchSessionStopped resets it.
   */
  private var searchSession: WebConsoleSearchSession? = null
  var domPresentationProvider: DOMPresentationProvider? = null
    private set

  /**
   * doClear reads this inside a coroutine on the EDT, so a clear queued before dispose does not
   * touch the history view afterwards.
   */
  @Volatile
  private var disposed = false

  // Keys typed in the history view are forwarded to the input editor
  private val keyListener = object : KeyAdapter() {
    // A key is forwarded only while the input panel is visible and only for a real typed
    // character. Focus moves once focus settles, but the key itself is processed at once, so the
    // first character is not lost.
    override fun keyTyped(event: KeyEvent?) {
      if (isConsoleEditorEnabled) {
        if (UIUtil.isReallyTypedEvent(event!!)) {
          IdeFocusManager.getGlobalInstance().doWhenFocusSettlesDown {
            IdeFocusManager.getGlobalInstance().requestFocus(consoleExecutionEditor.editor.contentComponent, true)
          }
          consoleExecutionEditor.editor.processKeyTyped(event)
        }
      }
    }
  }

  init {
    helper.setupEditor(consoleExecutionEditor.editor)
    consoleExecutionEditor.initComponent()
    // A null text prompt leaves the IconHolder added below as the only prompt marker.
    consoleExecutionEditor.prompt = null
    consoleExecutionEditor.editor.gutter.closeAllAnnotations()
    add(historyView.component, BorderLayout.CENTER)
    add(executionPanel, BorderLayout.SOUTH)
    executionPanel.add(consoleExecutionEditor.component)
    val iconHolder = IconHolder(AllIcons.Debugger.PromptInput, consoleExecutionEditor.currentEditor.colorsScheme)
    executionPanel.add(iconHolder, BorderLayout.WEST)
    // The border is 1 pixel on the top edge only and separates the input panel from the history.
    executionPanel.border = CustomLineBorder(borderColor, 1, 0, 0, 0)
    background = EditorColorsManager.getInstance().globalScheme.defaultBackground
    // The connection is tied to this view, so the subscription ends when the view is disposed. On
    // a scheme change the background, icon scale and border color are all recomputed.
    project.messageBus.connect(this as Disposable).subscribe(EditorColorsManager.TOPIC, EditorColorsListener { newScheme ->
      val scheme2 = newScheme ?: EditorColorsManager.getInstance().globalScheme
      background = scheme2.defaultBackground
      iconHolder.updateScheme(scheme2)
      executionPanel.border = CustomLineBorder(borderColor, 1, 0, 0, 0)
    })
    historyView.addKeyListener(keyListener)
    // Registering these makes the input editor and the history view dispose together with this
    // view.
    Disposer.register(this as Disposable, consoleExecutionEditor)
    Disposer.register(this as Disposable, historyView)
  }

  /**
   * This is evaluated on each access, so a theme switch picks the new grey: 240 on a bright theme,
   * 58 on a dark one.
   */
  private val borderColor: Gray
    get() = if (JBColor.isBright()) {
      Gray._240
    }
    else {
      Gray._58
    }

  /**
   * The flag is set first so that pending doClear coroutines skip the history. The helper's file
   * is closed in the editors only while the project is still open.
   */
  override fun dispose() {
    disposed = true
    historyView.removeKeyListener(keyListener)
    remove(historyView.component)
    if (helper.project.isOpen) {
      val editorManager = FileEditorManager.getInstance(helper.project)
      if (editorManager.isFileOpen(helper.virtualFile)) {
        editorManager.closeFile(helper.virtualFile)
      }
    }
  }

  /**
   * Echoes the whole document of the current editor into the history. It returns the text read
   * before any clearing. The optional clear runs undo-transparently, so it adds no undo step, and
   * the scroll is queued on the EDT after the echo has been submitted.
   */
  fun printInputFromExecutionEditor(scrollToEnd: Boolean = true, clearInputEditor: Boolean = true): String {
    val editor = currentEditor
    val document = editor.document
    val text = document.text
    val range = TextRange(0, document.textLength)
    printUserInputWithHighlighting(project, editor, range)
    if (clearInputEditor) {
      DocumentUtil.writeInRunUndoTransparentAction { editor.document.deleteString(0, document.textLength) }
    }
    if (scrollToEnd) {
      coroutineScope.launch(Dispatchers.EDT) {
        historyView.scrollToEnd()
      }
    }
    return text
  }

  /**
   * Must run on the EDT. For an injected EditorWindow, a new highlighter is built over the
   * unescaped injected text, and the range is cut from that text. Otherwise the editor's own
   * highlighter and document text are used. For example, a range of 0..5 over "abcdefg" gives
   * "abcde".
   */
  internal fun printUserInputWithHighlighting(project: Project, inputEditor: Editor, textRange: TextRange): String {
    ThreadingAssertions.assertEventDispatchThread()

    val text: String
    val highlighter: EditorHighlighter
    if (inputEditor is EditorWindow) {
      val file = inputEditor.getInjectedFile()
      highlighter = HighlighterFactory.createHighlighter(file.virtualFile, EditorColorsManager.getInstance().globalScheme, project)
      val fullText = InjectedLanguageManager.getInstance(project).getUnescapedText(file)
      highlighter.setText(fullText)
      text = textRange.substring(fullText)
    }
    else {
      text = inputEditor.document.getText(textRange)
      highlighter = inputEditor.highlighter
    }

    // The submission is asynchronous and needs debugProcess.vm to be non-null when the coroutine
    // runs. The returned text does not wait for it.
    coroutineScope.launch {
      consolePrinter.submitMessage(debugProcess.vm!!, true, PrintUserInputAction(highlighter, text))
    }
    return text
  }

  /**
   * Printing is asynchronous; the order of output is decided by consolePrinter, not by the order
   * of calls here.
   */
  override fun print(text: String, contentType: ConsoleViewContentType) {
    coroutineScope.launch {
      consolePrinter.submitMessage(debugProcess.vm!!, printer = PrintTextAction(text, contentType))
    }
  }

  override fun printHyperlink(hyperlinkText: String, info: HyperlinkInfo?) {
    coroutineScope.launch {
      consolePrinter.submitMessage(debugProcess.vm!!, printer = PrintHyperlinkAction(hyperlinkText, info))
    }
  }

  override fun clear() {
    doClear()
  }

  /**
   * clear and doClear share this path: the history is cleared on the EDT unless the view has
   * already been disposed.
   */
  internal fun doClear() {
    coroutineScope.launch(Dispatchers.EDT) {
      if (!disposed) {
        historyView.clear()
      }
    }
  }

  /**
   * The Find shortcut is registered on this panel, with this view as its disposable. Internal mode
   * adds OpenDevToolsAction after the three standard actions.
   */
  override fun createConsoleActions(): Array<AnAction> {
    SearchAction().registerCustomShortcutSet(component, this)
    return if (ApplicationManager.getApplication().isInternal) {
      arrayOf(
        ScrollToTheEndToolbarAction(historyView),
        ClearAllAction(coroutineScope, this, consolePrinter),
        FilterAction(),
        OpenDevToolsAction(),
      )
    }
    else {
      arrayOf(
        ScrollToTheEndToolbarAction(historyView),
        ClearAllAction(coroutineScope, this, consolePrinter),
        FilterAction(),
      )
    }
  }

  /**
   * Called when a search session ends, so that the next Find starts a new session.
   */
  internal fun searchSessionStopped() {
    searchSession = null
  }

  /**
   * The form starts from the settings. Each change is pushed to the history view. A reset clears
   * all filters in the history and then reloads the form from the settings.
   */
  private fun showFiltersPopup() {
    val filterForm = WebConsoleFilterForm()
    filterForm.reset(settings)
    filterForm.addListener(object : WebConsoleFilterForm.FilterListener {
      override fun filtersChanged() {
        historyView.updateFromFilterSettingsUI(filterForm)
      }

      override fun filtersResetRequested() {
        historyView.resetAllFilters()
        filterForm.reset(settings)
      }
    })
    val s = JSDebuggerBundle.message("js.console.filter.title")
    createAndShowPopup(s, filterForm.mainPanel)
  }

  /**
   * The popup is anchored at the top-left corner of the visible part of this panel, in screen
   * coordinates. For example, a panel at screen position (100,200) with a visible rectangle at
   * (0,30) places the popup at (100,230).
   */
  private fun createAndShowPopup(@NlsContexts.PopupTitle title: String, jPanel: JPanel) {
    val visibleRect = component.getVisibleRect()
    val topLeft = Point(component.locationOnScreen.x + visibleRect.x, component.locationOnScreen.y + visibleRect.y)
    JBPopupFactory.getInstance().createComponentPopupBuilder(jPanel, null).setProject(project).setTitle(title).setMovable(true)
      .setRequestFocus(true).createPopup().show(RelativePoint.fromScreen(topLeft))
  }

  fun setDOMViewHandler(domPresentationProvider: DOMPresentationProvider) {
    this.domPresentationProvider = domPresentationProvider
  }

  override fun getComponent(): JComponent = this

  override fun getPreferredFocusableComponent(): JComponent = consoleExecutionEditor.editor.contentComponent

  override fun scrollTo(offset: Int): Nothing {
    throw UnsupportedOperationException()
  }

  override fun attachToProcess(processHandler: ProcessHandler): Nothing {
    throw UnsupportedOperationException()
  }

  override fun isOutputPaused(): Boolean = false

  override fun setOutputPaused(value: Boolean): Nothing {
    throw UnsupportedOperationException()
  }

  override fun hasDeferredOutput(): Boolean = false

  override fun performWhenNoDeferredOutput(runnable: Runnable) {
  }

  override fun setHelpId(helpId: String): Nothing {
    throw UnsupportedOperationException()
  }

  override fun addMessageFilter(filter: Filter): Nothing {
    throw UnsupportedOperationException()
  }

  /**
   * The size is always 1, so ClearAllAction.update always enables the action.
   */
  override fun getContentSize(): Int = 1

  override fun canPause(): Boolean = false

  override fun allowHeavyFilters(): Nothing {
    throw UnsupportedOperationException()
  }

  override fun getProject(): Project = helper.project

  override fun getTitle(): String = helper.getTitle()

  override fun setTitle(title: String) {
    helper.setTitle(title)
  }

  override fun getFile(): PsiFile = helper.getFile()

  override fun getVirtualFile(): VirtualFile = consoleExecutionEditor.virtualFile

  override fun getCurrentEditor(): EditorEx = consoleExecutionEditor.currentEditor

  override fun getConsoleEditor(): EditorEx = consoleExecutionEditor.editor

  override fun getEditorDocument(): Document = consoleExecutionEditor.document

  override fun getHistoryViewer(): EditorEx {
    throw UnsupportedOperationException()
  }

  override fun getLanguage(): Language = file.language

  override fun setLanguage(language: Language) {
    helper.setLanguage(language)
  }

  override fun getPrompt(): String? = consoleExecutionEditor.prompt

  override fun setPrompt(prompt: String?) {
    consoleExecutionEditor.prompt = prompt
  }

  override fun getPromptAttributes(): ConsoleViewContentType = consoleExecutionEditor.promptAttributes

  override fun setPromptAttributes(textAttributes: ConsoleViewContentType) {
    consoleExecutionEditor.promptAttributes = textAttributes
  }

  /**
   * Line separators are converted to \n before setText, because IntelliJ documents accept only \n
   * as a line break.
   */
  override fun setInputText(inputText: String) {
    DocumentUtil.writeInRunUndoTransparentAction {
      consoleExecutionEditor.document.setText(StringUtil.convertLineSeparators(inputText))
    }
  }

  override fun isEditable(): Boolean = consoleExecutionEditor.isEditable

  override fun setEditable(editable: Boolean) {
    consoleExecutionEditor.isEditable = editable
  }

  override fun isConsoleEditorEnabled(): Boolean = executionPanel.isVisible

  /**
   * Does nothing if the state is unchanged. When enabling, the helper's file is first closed in
   * the file editors, and then the input panel is shown.
   */
  override fun setConsoleEditorEnabled(enabled: Boolean) {
    if (isConsoleEditorEnabled == enabled) {
      return
    }
    if (enabled) {
      FileEditorManager.getInstance(helper.project).closeFile(helper.virtualFile)
    }
    executionPanel.isVisible = enabled
  }

  /**
   * Clears through consolePrinter on coroutineScope, not through doClear.
   */
  private class ClearAllAction(
    private val coroutineScope: CoroutineScope,
    private val consoleView: LanguageConsoleView,
    private val consolePrinter: ConsolePrinter,
  ) : DumbAwareAction(
    ExecutionBundle.message("clear.all.from.console.action.name"),
    ExecutionBundle.message("clear.all.from.console.action.description"),
    AllIcons.Actions.GC
  ) {
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
      e.presentation.setEnabled(consoleView.getContentSize() > 0)
    }

    override fun actionPerformed(e: AnActionEvent) {
      coroutineScope.launch {
        consolePrinter.clear()
      }
    }
  }

  /**
   * Node presentations come back asynchronously from a debugger Value. After that, children and
   * page highlighting are queried on the ItemPresentation itself.
   */
  interface DOMPresentationProvider {
    fun getNodePresentation(v: Value): Promise<ItemPresentation>
    fun hasChildren(node: ItemPresentation): Boolean
    fun getChildren(node: ItemPresentation): MutableList<ItemPresentation>
    fun highlight(node: ItemPresentation)
    fun hideHighlight(node: ItemPresentation)
  }

  /**
   * The toggled look shows whether the settings have any filters applied. Clicking opens the
   * filter popup and does not flip that state.
   */
  private inner class FilterAction : DumbAwareAction(
    JSDebuggerBundle.message("js.console.filter.popup"), null, AllIcons.General.Filter
  ), Toggleable {
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
      Toggleable.setSelected(e.presentation, settings.areFiltersApplied())
    }

    override fun actionPerformed(e: AnActionEvent) {
      showFiltersPopup()
    }
  }

  /**
   * Paints the prompt icon scaled to the console font size, vertically centered within one console
   * line. The scheme is replaced through updateScheme when the colors change.
   */
  private class IconHolder(val icon: Icon, var scheme: EditorColorsScheme) : JComponent() {
    private var scaledIcon = scaleIcon(this.scheme)

    fun updateScheme(colorsScheme: EditorColorsScheme) {
      scheme = colorsScheme
      scaledIcon = scaleIcon(colorsScheme)
    }

    private fun scaleIcon(colorsScheme: EditorColorsScheme): Icon =
      IconUtil.scaleByFont(icon, this, colorsScheme.consoleFontSize.toFloat())

    override fun paint(g: Graphics) {
      val clip = g.clipBounds
      g.color = scheme.defaultBackground
      g.fillRect(clip.x, clip.y, clip.width, clip.height)
      // The y offset is lineHeight/2 minus iconHeight/2, using integer division. For example,
      // lineHeight 21 and an icon 16 pixels high give 10 - 8 = 2.
      scaledIcon.paintIcon(null, g, 0, (lineHeight / 2 - scaledIcon.iconHeight / 2))
    }

    override fun getPreferredSize(): Dimension = Dimension(scaledIcon.iconWidth, lineHeight)

    /**
     * Font height times line spacing, truncated. For example, 17 * 1.2 = 20.4 becomes 20.
     */
    private val lineHeight: Int
      get() = (getFontMetrics().height * scheme.consoleLineSpacing).toInt()

    /**
     * This no-argument overload uses the scheme's plain console font, not the component's own
     * font.
     */
    fun getFontMetrics(): FontMetrics {
      val schemeFont = scheme.getFont(EditorFontType.CONSOLE_PLAIN)
      return getFontMetrics(schemeFont)
    }
  }

  /**
   * Offered only when the application runs in internal mode; see createConsoleActions.
   */
  private inner class OpenDevToolsAction : AnAction() {
    init {
      templatePresentation.setText(JSDebuggerBundle.message("action.JavaScriptDebugger.OpenDevTools.text"))
      templatePresentation.setDescription(JSDebuggerBundle.message("action.JavaScriptDebugger.OpenDevTools.description"))
      templatePresentation.setIcon(AllIcons.Toolwindows.ToolWindowDebugger)
    }

    override fun actionPerformed(e: AnActionEvent) {
      historyView.openDevtools()
    }
  }

  /**
   * The toggle state is the navigator's stick-to-end flag, read and written directly.
   */
  private class ScrollToTheEndToolbarAction(
    private val historyViewNavigator: HistoryViewNavigator
  ) : ToggleAction(), DumbAware {
    init {
      val message = ActionsBundle.message("action.EditorConsoleScrollToTheEnd.text")
      templatePresentation.setDescription(message)
      templatePresentation.setText(message)
      templatePresentation.setIcon(AllIcons.RunConfigurations.Scroll_down)
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun isSelected(e: AnActionEvent): Boolean = historyViewNavigator.isStickToEnd

    override fun setSelected(e: AnActionEvent, state: Boolean) {
      historyViewNavigator.isStickToEnd = state
    }
  }

  /**
   * Copies the text, icon and shortcuts of the "Find" action. A click while a session is active
   * does nothing.
   */
  private inner class SearchAction : AnAction() {
    init {
      ActionUtil.copyFrom(this, "Find")
    }

    override fun actionPerformed(e: AnActionEvent) {
      if (searchSession == null) {
        searchSession = WebConsoleSearchSession(coroutineScope, this@WebConsoleView, historyView, project)
      }
    }
  }
}
