/*
 * Shows an AI code generation result in place: a placeholder label, then a code viewer or a "No AI
 * response" label, with a row of buttons under it. The panel moves through the State values in the
 * order the outer code calls onRequestStarted, setCode and onRequestComplete. Each state change
 * rebuilds the button row. The current viewer and its disposable are kept together, and both are
 * cleared when that disposable is disposed.
 */
package com.intellij.ml.llm.core.chat.ui.editor

import com.intellij.ide.KeyboardAwareFocusOwner
import com.intellij.ml.llm.core.chat.parts.CodePart.Code
import com.intellij.ml.llm.core.chat.snippets.finalizeEditorForChatCodeSnippet
import com.intellij.ml.llm.core.chat.ui.chat.CodePartEditorInfo
import com.intellij.ml.llm.core.chat.ui.codeSnippet.createStrippedCodeViewer
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.whenDisposed
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.panels.ListLayout
import com.intellij.util.concurrency.annotations.RequiresEdt

import java.awt.Component
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.awt.event.KeyEvent

import javax.swing.AbstractButton
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.ScrollPaneConstants

internal class AIInplaceGeneratedCodeSnippet(
  private var state: State = State.WAITING_INITIAL_RESPONSE
) : JPanel(ListLayout.vertical()), KeyboardAwareFocusOwner {
  /**
   * Null while no viewer exists, for example before the first setCode or after the viewer's
   * disposable has been disposed.
   */
  val code: String?
    get() = editorInfo?.code?.get()

  /**
   * Returning true for every key event lets this panel handle keys itself while it has focus,
   * rather than having the IDE's key event dispatcher take them first.
   */
  override fun skipKeyEventDispatcher(event: KeyEvent): Boolean = true

  private var editorInfo: CodePartEditorInfo? = null
  /**
   * This is a child of the disposable passed to setCode, so disposing that parent also tears down
   * the viewer.
   */
  private var editorDisposable: Disposable? = null

  private val waitForResponseComponent: Component = createWaitForResponseComponent()
  private val noResponseComponent: Component = createNoAIResponseComponent()

  /**
   * The buttons below are created before init runs, so updateActions in init can use them.
   */
  private var actionsBar: JComponent = createActionsBar()

  private var acceptButton: AbstractButton = JButton("Accept")
  private var cancelButton: AbstractButton = JButton("Cancel")
  private var specifyButton: AbstractButton = JButton("Specify")
  private var regenerateButton: AbstractButton = JButton("Regenerate")
  private var goToChatButton: AbstractButton = ActionLink("Go to chat")

  init {
    initComponent()
    updateActions()
  }

  @RequiresEdt
  fun onRequestStarted() {
    // Already waiting, so the placeholder is shown and the state is unchanged.
    if (state == State.WAITING_INITIAL_RESPONSE) return
    // Disposing runs the whenDisposed hook, which nulls editorInfo, so the next setCode builds a
    // fresh viewer.
    editorDisposable?.let { Disposer.dispose(it) }
    setContent(waitForResponseComponent)
    gotoState(State.WAITING_INITIAL_RESPONSE)
  }

  @RequiresEdt
  fun setCode(code: Code, project: Project, disposable: Disposable) {
    val editorInfo = updateOrCreateCodeViewer(code, project, disposable)
    // A complete chunk finalizes now, so a later onRequestComplete sees GENERATION_COMPLETED and
    // does not finalize a second time.
    if (code.isComplete) {
      val editor = editorInfo.editor
      finalizeEditorForChatCodeSnippet(project, editor)
      gotoState(State.GENERATION_COMPLETED)
    } else {
      gotoState(State.GENERATING)
    }
  }

  @RequiresEdt
  fun onRequestComplete(project: Project) {
    val editorInfo = editorInfo
    // The request ended without any setCode, or its viewer was already disposed, so the no
    // response label is shown.
    if (editorInfo == null) {
      setContent(noResponseComponent)
      gotoState(State.NO_RESPONSE)
      return
    }
    if (state != State.GENERATION_COMPLETED) {
      finalizeEditorForChatCodeSnippet(project, editorInfo.editor)
      gotoState(State.GENERATION_COMPLETED)
    }
  }

  fun addAcceptCallback(callback: () -> Unit) {
    // Each call adds another listener, and all added callbacks run on every click.
    acceptButton.addActionListener { callback() }
  }

  fun addSpecifyCallback(callback: () -> Unit) {
    specifyButton.addActionListener { callback() }
  }

  fun addRegenerateCallback(callback: () -> Unit) {
    regenerateButton.addActionListener { callback() }
  }

  fun addCancelCallback(callback: () -> Unit) {
    cancelButton.addActionListener { callback() }
  }

  fun addGoToChatCallback(callback: () -> Unit) {
    goToChatButton.addActionListener { callback() }
  }

  private fun initComponent() {
    isOpaque = false
    // The content goes in first so it sits at CONTENT_COMPONENT_INDEX, and the actions bar always
    // stays after it.
    add(waitForResponseComponent)
    add(actionsBar)
  }

  private fun createActionsBar(): JPanel = JPanel(ListLayout.horizontal(2))

  private fun createWaitForResponseComponent(): JLabel = JLabel("Waiting for AI response...")

  private fun createNoAIResponseComponent(): JLabel = JLabel("No AI response")

  private fun customizeEditor(editor: EditorEx, disposable: Disposable) {
    // Keeps the scroll pane as large as the editor content, so the whole snippet is shown without scrolling
    val updateListener = object : ComponentAdapter() {
      override fun componentResized(e: ComponentEvent?) {
        editor.scrollPane.preferredSize = editor.contentComponent.preferredSize
      }
    }
    editor.component.isOpaque = false
    editor.backgroundColor = AIEditorTheme.inlayAreaColor
    editor.contentComponent.addComponentListener(updateListener)

    editor.scrollPane.apply {
      verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER
      horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
    }

    Disposer.register(disposable) {
      editor.contentComponent.removeComponentListener(updateListener)
    }
  }

  private fun updateOrCreateCodeViewer(code: Code, project: Project, disposable: Disposable): CodePartEditorInfo {
    var editorInfo = editorInfo
    // A new viewer is built on the first call or when the language changes; for example, going
    // from Kotlin to Java disposes the Kotlin viewer. A chunk in the same language only updates
    // the text.
    if (editorInfo == null || editorInfo.language != code.language) {
      // This runs before the fields are set below, so the old viewer's whenDisposed hook clears
      // the old values and not the new ones.
      editorDisposable?.let { Disposer.dispose(it) }

      val editorDisposable = Disposer.newDisposable(disposable)
      editorInfo = createStrippedCodeViewer(project, PropertyGraph().property(code.text), editorDisposable, code.language)
      customizeEditor(editorInfo.editor, editorDisposable)
      setContent(editorInfo.component)

      this.editorDisposable = editorDisposable
      this.editorInfo = editorInfo

      // Clearing here covers both cases: disposal by a later replacement and disposal by the
      // parent.
      editorDisposable.whenDisposed {
        this.editorDisposable = null
        this.editorInfo = null
      }
    } else {
      editorInfo.code.set(code.text)
    }
    return editorInfo
  }

  private fun setContent(content: Component) {
    // Swaps only the slot at index 0 and leaves the actions bar in place.
    remove(CONTENT_COMPONENT_INDEX)
    add(content, CONTENT_COMPONENT_INDEX)
    revalidate()
  }

  private fun gotoState(newState: State) {
    // Repeated calls with the same state do not rebuild the buttons.
    if (state == newState) return
    state = newState
    updateActions()
  }

  private fun updateActions() {
    actionsBar.removeAll()
    // While waiting or generating, only Cancel is shown. Once generation is complete or there was
    // no response, all five actions are shown, in this order.
    when (state) {
      State.WAITING_INITIAL_RESPONSE -> {
        actionsBar.add(cancelButton)
      }
      State.GENERATING -> {
        actionsBar.add(cancelButton)
      }
      State.GENERATION_COMPLETED, State.NO_RESPONSE -> {
        actionsBar.add(acceptButton)
        actionsBar.add(specifyButton)
        actionsBar.add(regenerateButton)
        actionsBar.add(cancelButton)
        actionsBar.add(goToChatButton)
      }
    }
    actionsBar.revalidate()
  }

  enum class State {
    WAITING_INITIAL_RESPONSE, GENERATING, GENERATION_COMPLETED, NO_RESPONSE
  }

  companion object {
    const val CONTENT_COMPONENT_INDEX = 0
  }
}
