/*
 * Builds the input area under a response console where the user writes client messages for a
 * bidirectional stream. The outer panel has a header row, with a description and a language
 * chooser, and a replaceable editor panel in the centre. Choosing a language or stepping through
 * history disposes the current editor and builds a new one from a language, a text and a caret
 * offset. Ctrl+Enter emits the text to the stream and records it in history. Up and down walk the
 * history observer, and the draft that was being typed is kept aside so it can be restored after
 * the newest entry.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.execution.RestClientBundle.message
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.ClientMessagesStream
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.ClientMessagesStream.ClientMessage
import com.intellij.httpClient.http.request.run.console.HttpClientBidiClientMessagesInputHistory.EntryLanguage
import com.intellij.httpClient.http.request.run.console.HttpClientBidiClientMessagesInputHistory.HistoryEntry
import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.json.JsonLanguage
import com.intellij.lang.Language
import com.intellij.lang.html.HTMLLanguage
import com.intellij.lang.xml.XMLLanguage
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.IconLoader
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFileFactory
import com.intellij.ui.ClickListener
import com.intellij.ui.EditorTextField
import com.intellij.ui.LayeredIcon
import com.intellij.ui.components.JBLabel
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.IconUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Cursor
import java.awt.Rectangle
import java.awt.event.MouseEvent
import java.lang.ref.WeakReference
import javax.swing.JLabel
import javax.swing.SwingConstants

class HttpClientBidiClientMessagesInput(
  private val project: Project,
  internal val clientMessagesStream: ClientMessagesStream
) : HttpResponseConsoleBottomComponent {

  /**
   * The top slot holds the header row; the centre slot holds whichever EditorPanel is current, and
   * recreateEditor swaps it.
   */
  override val component: BorderLayoutPanel = BorderLayoutPanel()

  /**
   * Lets the LanguageLabel be built before its callback exists; init assigns the listener
   * afterwards, and until then invoking it does nothing.
   */
  private val onChosen = FileTypeChooserListener()

  /**
   * Starts empty, in JSON, with the caret at 0, which matches LanguageLabel's default language.
   */
  private var currentEditorComponent: EditorPanel =
    createMultilineEditor(JsonLanguage.INSTANCE, "", 0)

  internal val historyObserver = HttpClientBidiClientMessagesInputHistory.getInstance(project).observeHistory()

  private val languageLabel = LanguageLabel(onChosen)

  init {
    val panel = BorderLayoutPanel().apply {
      border = JBUI.Borders.empty()
    }

    panel.addToLeft(
      JLabel(message("http.client.bidi.dialog.description.label.text", clientMessagesStream.presentableName))
    )
    panel.addToRight(languageLabel)
    component.addToTop(panel)


    component.addToCenter(currentEditorComponent)

    // The label has already set its own language by the time this runs, so only the editor is
    // rebuilt, and it keeps the current text.
    onChosen.listener = {
      val text = currentEditorComponent.editorTextField.text
      recreateEditor(it, text)
    }

    // Registering with this input ties the history observer's lifetime to it, so dispose below
    // does not need to release it.
    Disposer.register(this, historyObserver)
  }

  private fun recreateEditor(
    language: Language,
    text: String
  ) {
    // Read before disposal, because afterwards the old editor is gone; if there is no editor, the
    // new caret starts at 0.
    val caretOffset = currentEditorComponent.editorTextField.editor?.caretModel?.offset
    component.remove(currentEditorComponent)
    // Sets the panel's isDisposed flag and, through setDisposedWith, releases the old text field.
    Disposer.dispose(currentEditorComponent)
    currentEditorComponent = createMultilineEditor(language, text, caretOffset ?: 0)
    component.addToCenter(currentEditorComponent)
    currentEditorComponent.editorTextField.requestFocus()
  }

  /**
   * Holds the unsent draft while the user browses history. It is cleared after a send and after
   * goNext restores it.
   */
  private var lastInputBeforeHistoryTraversing: HistoryEntry? = null

  private fun createMultilineEditor(language: Language, text: String, caretOffset: Int): EditorPanel {
    // An in-memory PSI file gives the document the chosen language; if no file is created, the
    // document is null as well.
    val file = PsiFileFactory.getInstance(project).createFileFromText(language, text)
    val document = file?.let { PsiDocumentManager.getInstance(project).getDocument(it) }
    val editorTextField = HttpClientBidiClientMessagesInputCreateMultilineEditorEditorTextFieldClosure(caretOffset, language, file, document, project, language.associatedFileType)
    editorTextField.setFontInheritedFromLAF(false)

    // Sends the entered text to the stream and records it in the history
    DumbAwareAction.create { _ ->
      val enteredText = editorTextField.text
      // Blank input is neither sent nor added to history.
      if (enteredText.isBlank()) return@create

      historyObserver.addToTop(enteredText, getAsEntryLanguage(language))
      lastInputBeforeHistoryTraversing = null

      // tryEmit does not suspend; it only reports whether the flow accepted the message.
      clientMessagesStream.stream.tryEmit(ClientMessage(editorTextField.text))
    }.registerCustomShortcutSet(CommonShortcuts.CTRL_ENTER, editorTextField)

    // The up shortcut is wired to goPrevious and the down shortcut to goNext; the help label lists
    // the up shortcut before the down one.
    DumbAwareAction.create { _ ->
      goPrevious()
    }.registerCustomShortcutSet(CommonShortcuts.MOVE_UP, editorTextField)

    DumbAwareAction.create { _ ->
      goNext()
    }.registerCustomShortcutSet(CommonShortcuts.MOVE_DOWN, editorTextField)

    return EditorPanel(editorTextField)
  }

  /**
   * Nothing happens when the history has no earlier entry. On the first step back, a non-blank
   * draft is saved; for example, typing "{}" in JSON and pressing up stores ("{}", JSON) and then
   * shows the newest entry.
   */
  private fun goPrevious() {
    val entry = historyObserver.movePrevious() ?: return
    if (lastInputBeforeHistoryTraversing == null) {
      val text = currentEditorComponent.editorTextField.text
      if (!text.isNullOrBlank()) {
        lastInputBeforeHistoryTraversing = HistoryEntry(text, getAsEntryLanguage(languageLabel.language))
      }
    }
    recreateEditorFromEntry(entry)
  }

  private fun goNext() {
    // Once moveNext runs past the newest entry, the saved draft is returned once and cleared, so
    // further down presses change nothing.
    val entry = historyObserver.moveNext() ?: lastInputBeforeHistoryTraversing?.also { lastInputBeforeHistoryTraversing = null }
    entry?.let(::recreateEditorFromEntry)
  }

  private fun recreateEditorFromEntry(entry: HistoryEntry) {
    val language = getAsIdeLanguage(entry.language)
    // A null history text opens an empty editor.
    val text = entry.text ?: ""
    // recreateEditor never touches the label, so the label is updated here to keep it matching the
    // editor.
    languageLabel.language = language
    recreateEditor(language, text)
  }

  /**
   * The guard skips an editor that has already been disposed; the history observer is released
   * through its Disposer registration.
   */
  override fun dispose() {
    if (!currentEditorComponent.isDisposed) Disposer.dispose(currentEditorComponent)
  }

  /**
   * Wraps the text field with a small help line that shows the send, up and down shortcuts. The
   * outer dispose reads the isDisposed flag to avoid disposing twice.
   */
  class EditorPanel(
    val editorTextField: EditorTextField
  ) : BorderLayoutPanel(), Disposable {

    init {
      val controlText = message(
        "http.client.bidi.dialog.controls.label.text",
        KeymapUtil.getFirstKeyboardShortcutText(CommonShortcuts.CTRL_ENTER),
        KeymapUtil.getFirstKeyboardShortcutText(CommonShortcuts.MOVE_UP),
        KeymapUtil.getFirstKeyboardShortcutText(CommonShortcuts.MOVE_DOWN),
      )
      val help = JBLabel(controlText, SwingConstants.RIGHT).apply {
        border = JBUI.Borders.empty(2, 0, 6, 1)
        setComponentStyle(UIUtil.ComponentStyle.SMALL)
        fontColor = UIUtil.FontColor.BRIGHTER
      }
      addToBottom(help)
      addToCenter(editorTextField)
      // Ties the text field's editor release to this panel's disposal.
      editorTextField.setDisposedWith(this)
    }

    var isDisposed: Boolean = false

    override fun dispose() {
      isDisposed = true
    }
  }

  /**
   * Single-slot callback holder; only the most recently assigned listener is called.
   */
  private class FileTypeChooserListener {
    var listener: ((Language) -> Unit)? = null

    operator fun invoke(language: Language) {
      listener?.invoke(language)
    }
  }

  /**
   * Clickable label that shows the current language name followed by a drop-down arrow. A click
   * toggles the language popup.
   */
  private class LanguageLabel(private val onChosen: FileTypeChooserListener) : JLabel() {

    /**
     * A weak reference, so a popup that has been closed is not kept alive by the label.
     */
    private var currentPopup: WeakReference<ListPopup>? = null
    /**
     * Setting this only updates the shown text; onChosen is called only from the popup actions.
     */
    var language: Language = JsonLanguage.INSTANCE
      set(value) {
        field = value
        text = value.displayName
      }

    init {
      val thiz: JLabel = this
      thiz.horizontalTextPosition = SwingConstants.LEFT
      thiz.iconTextGap = 0
      thiz.toolTipText = message("http.client.bidi.dialog.language.label.tooltip.text")
      thiz.cursor = Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR)
      thiz.border = JBUI.Borders.emptyRight(2)

      val icon = AllIcons.General.Dropdown
      // Keeps the right half of the arrow icon: for a width of 16 the crop starts at 8 and is 8
      // wide, and for 15 it starts at 7 and is 8 wide, so an odd pixel is kept.
      val cropped = IconUtil.cropIcon(icon, Rectangle(icon.iconWidth / 2, 0, icon.iconWidth - icon.iconWidth / 2, icon.iconHeight))
      val scaled = JBUIScale.scaleIcon(LayeredIcon(1))
      // Places the cropped arrow in layer 0 with a vertical shift of -5.
      scaled.setIcon(cropped, 0, 0, -5)
      thiz.icon = scaled
      thiz.disabledIcon = IconLoader.getDisabledIcon(scaled)
      thiz.text = JsonLanguage.INSTANCE.displayName

      object : ClickListener() {
        override fun onClick(event: MouseEvent, clickCount: Int): Boolean {
          // A second click while the popup is still open closes it instead of opening another.
          currentPopup?.get()?.takeIf { !it.isDisposed }?.let {
            it.dispose()
            currentPopup = null
            return true
          }

          val popup = createLanguagePopup()
          popup.showUnderneathOf(thiz)
          currentPopup = WeakReference(popup)

          return true
        }
      }.installOn(thiz)
    }

    private fun createLanguagePopup(): ListPopup {
      // These four languages are exactly the ones getAsEntryLanguage maps, so a popup choice never
      // reaches its error branch.
      val actions = listOf(
        PlainTextLanguage.INSTANCE,
        JsonLanguage.INSTANCE,
        XMLLanguage.INSTANCE,
        HTMLLanguage.INSTANCE
      ).map { language ->
        val text = language.displayName
        val fileType = language.associatedFileType
        val icon = fileType?.icon
        object : AnAction(text, null, icon) {
          override fun actionPerformed(e: AnActionEvent) {
            // The label is set first, and the listener then rebuilds the editor in the new
            // language.
            this@LanguageLabel.language = language
            onChosen(language)
          }
        }
      }

      val group = DefaultActionGroup()
      group.addAll(actions)
      return JBPopupFactory.getInstance().createActionGroupPopup(
        message("http.client.bidi.dialog.language.popup.title"),
        group,
        DataManager.getInstance().getDataContext(this),
        JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
        false
      )
    }
  }

  /**
   * Any language other than these four throws IllegalStateException.
   */
  internal fun getAsEntryLanguage(language: Language): EntryLanguage {
    return when (language) {
      JsonLanguage.INSTANCE -> EntryLanguage.JSON
      HTMLLanguage.INSTANCE -> EntryLanguage.HTML
      XMLLanguage.INSTANCE -> EntryLanguage.XML
      PlainTextLanguage.INSTANCE -> EntryLanguage.TEXT
      else -> error("cannot be here")
    }
  }

  /**
   * The exhaustive when covers every entry language, so history entries always map back to an IDE
   * language.
   */
  private fun getAsIdeLanguage(entryLanguage: EntryLanguage): Language {
    return when (entryLanguage) {
      EntryLanguage.JSON -> JsonLanguage.INSTANCE
      EntryLanguage.XML -> XMLLanguage.INSTANCE
      EntryLanguage.TEXT -> PlainTextLanguage.INSTANCE
      EntryLanguage.HTML -> HTMLLanguage.INSTANCE
    }
  }

}
