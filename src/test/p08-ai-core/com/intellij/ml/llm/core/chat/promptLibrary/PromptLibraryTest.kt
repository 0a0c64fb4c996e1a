/*
 * Tests the Prompt Library from its settings page, the chat input's prompt list and save-as-prompt
 * action, the chat tool window, the settings dialog and the variable buttons. `withPrompts` swaps
 * in the application-wide prompt list and restores it afterwards. `components` walks a Swing tree
 * level by level, and `toolbar` finds an ActionToolbar by its place. `waitFor` polls while letting
 * the event dispatch thread run, and `perform` updates an action on that thread and performs it
 * only when enabled and visible. In this headless host, a HeadlessException from a dialog shows
 * that the code got as far as showing it.
 */
package com.intellij.ml.llm.core.chat.promptLibrary

import com.intellij.ide.DataManager
import com.intellij.ml.llm.core.AIAssistantForbiddenException
import com.intellij.ml.llm.core.chat.AIAssistantToolWindowFactory
import com.intellij.ml.llm.core.chat.promptLibrary.core.AIAssistantPrompt
import com.intellij.ml.llm.core.chat.promptLibrary.core.AIAssistantPromptLibraryService
import com.intellij.ml.llm.core.chat.promptLibrary.core.variables.AIAssistantPromptLibraryVariable
import com.intellij.ml.llm.core.chat.promptLibrary.settings.AIAssistantPromptLibraryConfigurable
import com.intellij.ml.llm.core.chat.promptLibrary.views.AIAssistantVariableButtonAction
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionHost
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.core.chat.session.SimpleChat
import com.intellij.ml.llm.core.chat.ui.chat.AIAssistantChatMessageView
import com.intellij.ml.llm.core.chat.ui.chat.AIAssistantChatPanel
import com.intellij.ml.llm.core.chat.ui.chat.AIAssistantInputWithButton
import com.intellij.ml.llm.core.chat.ui.chat.AI_ASSISTANT_INPUT_LEFT
import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.options.newEditor.SettingsDialogFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Disposer
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.awt.HeadlessException
import java.nio.file.Path
import javax.swing.AbstractButton
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTextArea
import javax.swing.SwingUtilities

class PromptLibraryTest {
  /**
   * A getter, so each use fetches the service again instead of keeping one instance.
   */
  private val service get() = AIAssistantPromptLibraryService.getInstance()

  /**
   * Only id, name, content and showInInput vary between test prompts; the other positional
   * arguments are fixed.
   */
  private fun prompt(id: String, name: String, content: String, showInInput: Boolean) =
    AIAssistantPrompt(id, 0, false, name, content, false, true, showInInput, true, 0)

  /**
   * Each generated element is one level of the tree, the children of all components in the level
   * before. ifEmpty { null } ends the sequence at a level with no children, and flatten yields the
   * components level by level.
   */
  private fun components(component: Component): Sequence<Component> =
    generateSequence(listOf(component)) { level -> level.flatMap { (it as? Container)?.components?.toList().orEmpty() }.ifEmpty { null } }
      .flatten()

  /**
   * Toolbars are found through their TOOLBAR_PROPERTY client property. `first` throws when no
   * toolbar has the place, which `shownEditor` turns into null.
   */
  private fun toolbar(component: Component, place: String): ActionToolbar =
    components(component).mapNotNull { (it as? JComponent)?.getClientProperty(ActionToolbar.TOOLBAR_PROPERTY) as? ActionToolbar }
      .first { it.place == place }

  private fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
      // After 10 seconds, check throws IllegalStateException("timed out").
      check(System.currentTimeMillis() < end) { "timed out" }
      // The empty invokeAndWait lets events already queued on the event dispatch thread run before
      // the condition is checked again.
      SwingUtilities.invokeAndWait {}
      Thread.sleep(20)
    }
  }

  private fun perform(action: AnAction, place: String, context: DataContext): AnActionEvent {
    val event = AnActionEvent.createFromAnAction(action, null, place, context)
    SwingUtilities.invokeAndWait {
      action.update(event)
      // The action is performed only when update leaves it enabled and visible. The event is
      // returned either way, so callers can read the presentation.
      if (event.presentation.isEnabled && event.presentation.isVisible) action.actionPerformed(event)
    }
    return event
  }

  /**
   * This context answers only with the editor.
   */
  private fun editorContext(editor: Editor) = DataContext { if (it == PlatformDataKeys.EDITOR.name) editor else null }

  private fun withPrompts(prompts: List<AIAssistantPrompt>, block: () -> Unit) {
    // The prompt list is application-wide, so it is saved here and put back in finally for later
    // tests.
    val before = service.getAllPrompts()
    service.updateAll(prompts)
    try {
      block()
    }
    finally {
      service.updateAll(before)
    }
  }

  @Test
  fun `the settings page creates a prompt, a variable button inserts its variable and the title follows the text`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // One prompt exists at the start, so after a new one is created the service holds 2.
    withPrompts(listOf(prompt("review", "Review", "Review \$SELECTION", true))) {
      val configurable = AIAssistantPromptLibraryConfigurable(project)
      try {
        val component = configurable.createComponent()
        // reset loads the prompts into the configurable's session, where "review" gets selected.
        configurable.reset()
        // the sidebar list shows the selection too, so a later selection is not overwritten by this one
        waitFor { configurable.session.selectedPrompt.value?.id == "review" && components(component).filterIsInstance<JList<*>>().single().selectedValue == configurable.session.selectedPrompt.value }
        val sidebar = toolbar(component, "AIAssistantCustomPromptsSettings")
        // The first action of the settings sidebar toolbar creates a new prompt and selects it.
        perform(sidebar.actionGroup.getChildren(null).first(), sidebar.place, DataContext.EMPTY_CONTEXT)

        // Gives null until the editor's button toolbar exists, then the editor found through that
        // toolbar's target component.
        fun shownEditor() = runCatching { toolbar(component, "AIAssistantPromptEditorButtons") }.getOrNull()
          ?.let { DataManager.getInstance().getDataContext(it.targetComponent).getData(PlatformDataKeys.EDITOR.name) as Editor? }
        // The wait ends once the new prompt is selected and its empty editor is shown.
        waitFor { configurable.session.selectedPrompt.value?.id != "review" && shownEditor()?.document?.text == "" }
        val prompt = configurable.session.selectedPrompt.value!!
        val buttons = toolbar(component, "AIAssistantPromptEditorButtons")
        // the host's frame gives the project; the editor panel gives the editor
        val panelContext = DataManager.getInstance().getDataContext(buttons.targetComponent)
        val context = DataContext { if (it == CommonDataKeys.PROJECT.name) project else panelContext.getData(it) }
        val editor = context.getData(PlatformDataKeys.EDITOR.name) as Editor
        SwingUtilities.invokeAndWait {
          // Changing the document needs a write action. The caret then goes to the end, so the
          // variable follows "Explain".
          ApplicationManager.getApplication().runWriteAction { editor.document.setText("Explain") }
          editor.caretModel.moveToOffset(editor.document.textLength)
        }
        // The variable button is found by its text, "$SELECTION".
        val selection = buttons.actionGroup.getChildren(null).single { it.templatePresentation.text == "\$SELECTION" }
        perform(selection, buttons.place, context)

        // The variable is inserted after a space.
        assertEquals("Explain \$SELECTION", editor.document.text)
        // The title is derived from the text asynchronously, so the test waits for "Explain
        // selection".
        waitFor { prompt.name.value == "Explain selection" }
        assertTrue(configurable.isModified)
        configurable.apply()
        // apply saved both the original prompt and the new one.
        assertEquals(2, service.getAllPrompts().size)
        val saved = service.getAllPrompts().single { it.id == prompt.id }
        assertEquals("Explain \$SELECTION", saved.content.value)
        assertEquals("Explain selection", saved.name.value)
      }
      finally {
        SwingUtilities.invokeAndWait { configurable.disposeUIResources() }
      }
    }
  }

  @Test
  fun `the chat input's prompt list fills the input, offers only input prompts, and its settings entry waits behind the licence`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val group = ActionManager.getInstance().getAction("AIAssistant.PromptLibrary.List") as ActionGroup
    val editor = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument(""), project)
    withPrompts(listOf(prompt("review", "Review", "Review \$SELECTION in \$LANGUAGE", true), prompt("popup", "Popup only", "x", false))) {
      // The children are the single input prompt, a separator and the settings entry. "Popup only"
      // is left out because its showInInput is false.
      val children = group.getChildren(null)
      assertEquals(3, children.size)
      assertTrue(children[1] is Separator)
      assertEquals("Review", perform(children[0], AI_ASSISTANT_INPUT_LEFT, editorContext(editor)).presentation.text)
      // Performing the prompt fills the input, showing $SELECTION and $LANGUAGE as <code> and
      // <language>.
      assertEquals("Review <code> in <language>", editor.document.text)

      val settings = perform(children[2], AI_ASSISTANT_INPUT_LEFT, editorContext(editor))
      assertEquals("Add Custom Prompts...", settings.presentation.text)
      // In this host the settings entry is present but disabled.
      assertFalse(settings.presentation.isEnabled)
    }
    withPrompts(listOf(prompt("popup", "Popup only", "x", false))) {
      // With no input prompt, the first child is a disabled placeholder.
      val none = perform(group.getChildren(null).first(), AI_ASSISTANT_INPUT_LEFT, editorContext(editor))
      assertEquals("No prompts for the chat input", none.presentation.text)
      assertFalse(none.presentation.isEnabled)
    }
    EditorFactory.getInstance().releaseEditor(editor)
  }

  @Test
  fun `save as prompt is offered for the chat input with text and for a chat message, and nowhere else`(@TempDir folder: Path) {
    val project: Project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val action = ActionManager.getInstance().getAction("AIAssistant.PromptLibrary.SavePrompt")
    // A document holding a single space counts as blank input.
    val editor = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument(" "), project)
    fun update(place: String, context: DataContext) = AnActionEvent.createFromAnAction(action, null, place, context).also { action.update(it) }.presentation

    val blank = update(AI_ASSISTANT_INPUT_LEFT, editorContext(editor))
    assertTrue(blank.isVisible)
    // For blank input the action is visible but disabled.
    assertFalse(blank.isEnabled)
    ApplicationManager.getApplication().runWriteAction { editor.document.setText("Explain this") }
    assertTrue(update(AI_ASSISTANT_INPUT_LEFT, editorContext(editor)).isEnabled)
    // At the EditorPopup place the action is hidden, even with text in the editor.
    assertFalse(update("EditorPopup", editorContext(editor)).isVisible)

    val chat = runBlocking { ChatSessionHost.getInstance(project).createChatSession(ChatCreationContext(ChatOrigin.AIAssistantTool, ChatSessionStorage.SourceAction.CUSTOM_CHAT)) }
    // send throws in this host, yet the question is already in the session, which the next line
    // relies on.
    assertThrows<AIAssistantForbiddenException> { runBlocking { chat.send(project, "Hello", SimpleChat) } }
    val view = AIAssistantChatMessageView(chat.messages.first())
    // The data context of a message view is enough to make the action visible and enabled.
    val onMessage = update("AIAssistant.ToolWindow.Chat.Message", DataManager.getInstance().getDataContext(view))
    assertTrue(onMessage.isVisible && onMessage.isEnabled)
    EditorFactory.getInstance().releaseEditor(editor)
  }

  // The chat input's toolbar updates its buttons again while the user works (what its timer runs while it
  // shows), so the Save as Prompt button it shows turns enabled once a question is typed.
  @Test
  fun `the chat input's save as prompt button follows the typed question`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // This disposable owns the input panel and is disposed at the end of the test.
    val disposable = Disposer.newDisposable()
    SwingUtilities.invokeAndWait {
      val input = AIAssistantInputWithButton(project, disposable)
      val toolbar = toolbar(input, AI_ASSISTANT_INPUT_LEFT)
      // `single` requires exactly one "Save as Prompt" button in the input's left toolbar.
      val button = components(toolbar.component).filterIsInstance<AbstractButton>().single { it.text == "Save as Prompt" }
      assertFalse(button.isEnabled)
      val editor = DataManager.getInstance().getDataContext(input).getData(PlatformDataKeys.EDITOR.name) as Editor
      ApplicationManager.getApplication().runWriteAction { editor.document.setText("Explain this") }
      // The update runs now, rather than on the toolbar's timer, so the button's state can be
      // checked right away.
      toolbar.updateActionsImmediately()
      assertTrue(button.isEnabled)
    }
    Disposer.dispose(disposable)
  }

  // In the chat tool window the button gets the project from the tool window, so pressing it opens the
  // Prompt Library dialog (which cannot show headless) where it threw for want of a project.
  @Test
  fun `the chat tool window's save as prompt button opens the prompt library`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val auth = GrazieJbaAuthService.getInstance()
    // The auth service must finish initializing before its state is set.
    waitFor { auth.isInitialized.value }
    // The state is set to GRAZIE_PRO for this test and set to NO_JBA in finally.
    auth.mutableAuthState.value = GrazieJbaAuthService.AuthState.GRAZIE_PRO
    try {
      AIAssistantToolWindowFactory.getToolWindow(project)!!.activate(null)
      val container = AIAssistantToolWindowFactory.getContent(project)!!
      // The tool window fills its content asynchronously, so the test waits for the chat panel.
      waitFor { container.content is AIAssistantChatPanel }
      SwingUtilities.invokeAndWait {
        val input = (container.content as AIAssistantChatPanel).input
        input.setText("Explain this")
        val toolbar = toolbar(input, AI_ASSISTANT_INPUT_LEFT).also { it.updateActionsImmediately() }
        val button = components(toolbar.component).filterIsInstance<AbstractButton>().single { it.text == "Save as Prompt" }
        // HeadlessException means the click reached the dialog, instead of failing earlier for
        // want of a project.
        assertThrows<HeadlessException> { button.doClick() }
      }
    }
    finally {
      auth.mutableAuthState.value = GrazieJbaAuthService.AuthState.NO_JBA
    }
  }

  // A dialog made for a project answers it to what it holds, so the Prompt Library dialog's variable buttons
  // find the project (headless, the dialog's content is built before its window fails to show)
  @Test
  fun `the prompt library dialog answers its project to its content`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    SwingUtilities.invokeAndWait {
      val dialog = SettingsDialogFactory.getInstance().create(project, "key", AIAssistantPromptLibraryConfigurable(project), false, false)
      // show fails headless, but only after the content panel is built, so the panel can still be
      // queried.
      assertThrows<HeadlessException> { dialog.show() }
      assertEquals(project, DataManager.getInstance().getDataContext(dialog.contentPanel).getData(CommonDataKeys.PROJECT.name))
      // Closing with the cancel code disposes the dialog.
      dialog.close(DialogWrapper.CANCEL_EXIT_CODE)
    }
  }

  // The editor's caret is where the user puts it in the editor's text, so a variable button inserts there
  @Test
  fun `a variable button inserts at the caret put in the prompt text`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val editor = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument("Explain this code"), project)
    // Offset 8 is just after "Explain ", before "this".
    SwingUtilities.invokeAndWait { (editor.contentComponent as JTextArea).caretPosition = 8 }
    // The project comes from this lambda, and everything else is taken from the editor-only
    // context.
    val context = DataContext { if (it == CommonDataKeys.PROJECT.name) project else editorContext(editor).getData(it) }
    perform(AIAssistantVariableButtonAction(AIAssistantPromptLibraryVariable.SELECTION), "AIAssistantPromptEditorButtons", context)
    // The variable and a following space go in at offset 8.
    assertEquals("Explain \$SELECTION this code", editor.document.text)
    EditorFactory.getInstance().releaseEditor(editor)
  }

  // What the user selects in the prompt text is the editor's selection, and the caret moves with the text
  // around it, so a variable button replaces the selected word
  @Test
  fun `a variable button replaces the word selected in the prompt text`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val editor = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument("Compare the times price"), project)
    // Offsets 12 to 17 select "times", because "Compare the " is 12 characters long.
    SwingUtilities.invokeAndWait { (editor.contentComponent as JTextArea).run { caretPosition = 12; moveCaretPosition(17) } }
    val context = DataContext { if (it == CommonDataKeys.PROJECT.name) project else editorContext(editor).getData(it) }
    perform(AIAssistantVariableButtonAction(AIAssistantPromptLibraryVariable.SELECTION), "AIAssistantPromptEditorButtons", context)
    assertEquals("Compare the \$SELECTION price", editor.document.text)
    // The caret ends after the inserted text: 12 plus the 10 characters of "$SELECTION" gives 22.
    assertEquals(22, editor.caretModel.offset)
    EditorFactory.getInstance().releaseEditor(editor)
  }
}
