/*
 * Drives the AI Assistant tool window through its container panel. Each test opens the window,
 * waits for the content to settle, and reads the component hierarchy to see which panel is shown
 * and what it says. The sign-in state is written straight into GrazieJbaAuthService once it has
 * initialised, and it is reset to NO_JBA after every test. Questions are typed into the chat input
 * and sent with its action button. Messages are read on the event thread from the JTextAreas of
 * the chat's content container. Answers come either from withMockResponse or, without it, as the
 * fixed turned-off refusal.
 */
package com.intellij.ml.llm.core.chat.ui.chat

import com.intellij.ml.llm.core.chat.AIAssistantToolWindowFactory
import com.intellij.ml.llm.core.chat.ui.AIAssistantContainerPanel
import com.intellij.ml.llm.core.chat.ui.AIAssistantLoginPanel
import com.intellij.ml.llm.core.chat.session.ChatSessionState
import com.intellij.ml.llm.core.chat.session.ChatTitle
import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import com.intellij.ml.llm.intentions.chat.ExplainCodeChatIntention
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFileFactory
import com.intellij.util.ui.UIUtil
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.nio.file.Path
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JTextArea
import javax.swing.SwingUtilities

class AIAssistantChatPanelTest {
  /**
   * Walks the receiver's hierarchy and keeps every component that is an instance of the given
   * type, cast to it, in traversal order.
   */
  private fun <T : Component> JComponent.all(type: Class<T>): List<T> =
    mutableListOf<T>().also { found -> UIUtil.forEachComponentInHierarchy(this) { if (type.isInstance(it)) found.add(type.cast(it)) } }

  /** The texts of the chat's messages, read on the event thread where the chat sets them (a text being set reads empty elsewhere). */
  private fun texts(chat: Component?): List<String>? {
    // A var because it is assigned inside the lambda that runs on the event thread; it stays null
    // if the component is not a chat panel or has no content container.
    var texts: List<String>? = null
    // The safe casts yield null instead of throwing, so a wait comparing against a list simply
    // stays false until the chat panel is shown.
    SwingUtilities.invokeAndWait { texts = (chat as? AIAssistantChatPanel)?.contentContainer?.all(JTextArea::class.java)?.map { it.text } }
    return texts
  }

  /** Polls until the state holds; the long deadline covers a loaded machine (it returns as soon as the state is reached). */
  private fun waitFor(condition: () -> Boolean) {
    // Sixty seconds from now; on timeout the loop just ends without failing, and the assertion
    // that follows reports the failure.
    val deadline = System.currentTimeMillis() + 60000
    // The condition is checked before the deadline on every round, with a 10 ms sleep between
    // polls.
    while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(10)
  }

  private fun openToolWindow(project: Project): AIAssistantContainerPanel {
    // The tool window is activated before its content is fetched; !! fails if none is registered
    // for the project.
    AIAssistantToolWindowFactory.getToolWindow(project)!!.activate(null)
    // The container is returned at once; its content is filled in later, so callers wait on it.
    return AIAssistantToolWindowFactory.getContent(project)!!
  }

  /** Signs a user in with [state] once the first sign-in check is done (the sign-in itself is not rebuilt here). */
  private fun signIn(state: GrazieJbaAuthService.AuthState) {
    val auth = GrazieJbaAuthService.getInstance()
    // If initialisation does not finish within the deadline, the state below is still written
    // after sixty seconds.
    waitFor { auth.isInitialized.value }
    // The auth state is written directly instead of going through a sign-in.
    auth.mutableAuthState.value = state
  }

  @AfterEach
  fun signOut() {
    // Resets the shared auth state so the next test starts with no account, as the login-panel
    // tests expect.
    GrazieJbaAuthService.getInstance().mutableAuthState.value = GrazieJbaAuthService.AuthState.NO_JBA
  }

  @Test
  fun `with no account the tool window shows the login panel`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val container = openToolWindow(project)
    // Right after activation the content can still be null.
    waitFor { container.content != null }

    val login = container.content as AIAssistantLoginPanel
    // Exactly one button is expected, and it must be the login one.
    assertEquals(listOf("Log In to Your Account"), login.all(JButton::class.java).map { it.text })
  }

  @Test
  fun `a lite user's activation panel says the trial is over`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // The user is signed in before the window opens, so the first chat panel already reflects a
    // GRAZIE_LITE user.
    signIn(GrazieJbaAuthService.AuthState.GRAZIE_LITE)
    val container = openToolWindow(project)
    waitFor { container.content is AIAssistantChatPanel }
    // trialOverCell!! fails if no trial-over cell was created for this user.
    val cell = (container.content as AIAssistantChatPanel).trialOverCell!!.component
    // A lambda, so the cell's document is read afresh on each poll; surrounding whitespace is
    // trimmed.
    val text = { cell.document.getText(0, cell.document.length).trim() }

    // The text can arrive after the panel itself, hence a separate wait.
    waitFor { text() == "Your AI Assistant trial is over." }
    assertEquals("Your AI Assistant trial is over.", text())
  }

  @Test
  fun `the chat tool window sends the typed question, shows the streamed answer and titles the chat from the model`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    signIn(GrazieJbaAuthService.AuthState.GRAZIE_PRO)
    // The mock covers everything in this block, so the answer to the typed question comes from it.
    withMockResponse("Hi, |>>{1}<<|how can I help?") {
      val container = openToolWindow(project)
      waitFor { container.content is AIAssistantChatPanel }
      val chat = container.content as AIAssistantChatPanel

      chat.input.setText("Hello")
      // single fails unless the input holds exactly one ActionButton; clicking it sends the text
      // set above.
      chat.input.all(ActionButton::class.java).single().doClick()

      // User message first, then the answer, with the "|>>{1}<<|" part of the mock text absent.
      waitFor { texts(chat) == listOf("Hello", "Hi, how can I help?") }
      assertEquals(listOf("Hello", "Hi, how can I help?"), texts(chat))
      // The input is emptied once the question is sent.
      assertEquals("", chat.input.text)
      // The title is set after the answer appears, so it needs its own wait.
      waitFor { chat.controller.session.title.text == "Hi, how can I help?" }
      assertEquals(ChatTitle("Hi, how can I help?", true), chat.controller.session.title)
    }
  }

  @Test
  fun `three questions refused by the licence check all show, and the refused title leaves the title as it was`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    signIn(GrazieJbaAuthService.AuthState.GRAZIE_PRO)
    val container = openToolWindow(project)
    waitFor { container.content is AIAssistantChatPanel }
    val chat = container.content as AIAssistantChatPanel
    // Captured before anything is sent, to compare with the title at the end.
    val title = chat.controller.session.title

    for ((index, question) in listOf("One", "Two", "Three").withIndex()) {
      chat.input.setText(question)
      chat.input.all(ActionButton::class.java).single().doClick()
      // For index 0, 1, 2 this waits for 2, 4, 6 messages (each question plus its refusal) and a
      // Ready session before the next question is typed.
      waitFor { chat.controller.session.messages.size == 2 * index + 2 && chat.controller.session.state == ChatSessionState.Ready }
    }

    val refusal = "AI features are turned off on this machine."
    // Each question is followed by the same refusal, in order.
    val expected = listOf("One", refusal, "Two", refusal, "Three", refusal)
    waitFor { texts(chat) == expected }
    assertEquals(expected, texts(chat))
    // Equality with the captured title: refused exchanges leave the title as it was.
    assertEquals(title, chat.controller.session.title)
  }

  @Test
  fun `a second question typed into the shown input is sent too`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    signIn(GrazieJbaAuthService.AuthState.GRAZIE_PRO)
    val container = openToolWindow(project)
    waitFor { container.content is AIAssistantChatPanel }
    val chat = container.content as AIAssistantChatPanel
    // addNotify is called by hand on the event thread, as Swing does when a component joins a
    // shown hierarchy.
    SwingUtilities.invokeAndWait { chat.input.addNotify() }

    for ((index, question) in listOf("One", "Two").withIndex()) {
      // The question is typed through replaceSelection on the input's single JTextArea rather than
      // setText, on the event thread.
      SwingUtilities.invokeAndWait { chat.input.all(JTextArea::class.java).single().replaceSelection(question) }
      chat.input.all(ActionButton::class.java).single().doClick()
      // Same wait as above: 2 messages after "One", 4 after "Two", each time with the session back
      // to Ready.
      waitFor { chat.controller.session.messages.size == 2 * index + 2 && chat.controller.session.state == ChatSessionState.Ready }
    }

    val expected = listOf("One", "AI features are turned off on this machine.", "Two", "AI features are turned off on this machine.")
    waitFor { texts(chat) == expected }
    assertEquals(expected, texts(chat))
  }

  @Test
  fun `with no account explaining code shows the login panel`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val container = openToolWindow(project)
    waitFor { container.content != null }
    // The first content is kept so its replacement can be detected by identity.
    val shown = container.content
    // Both the PSI file and the editor live only in memory; the editor has no selection.
    val file = PsiFileFactory.getInstance(project).createFileFromText("a.txt", PlainTextLanguage.INSTANCE, "val a = 1\n")!!
    val editor = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument("val a = 1\n"), project)

    ExplainCodeChatIntention().invoke(project, editor, file)

    // Identity comparison, so any new panel counts as a change, even another login panel.
    waitFor { container.content !== shown }
    // The exact class is required, not a subclass.
    assertEquals(AIAssistantLoginPanel::class.java, container.content!!.javaClass)
  }

  @Test
  fun `with the account login started but not finished explaining code shows the login panel`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // A sign-in that has started but not finished.
    signIn(GrazieJbaAuthService.AuthState.WAITING_FOR_JBA)
    val container = openToolWindow(project)
    waitFor { container.content != null }
    val shown = container.content
    val file = PsiFileFactory.getInstance(project).createFileFromText("a.txt", PlainTextLanguage.INSTANCE, "val a = 1\n")!!
    val editor = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument("val a = 1\n"), project)

    ExplainCodeChatIntention().invoke(project, editor, file)

    waitFor { container.content !== shown }
    // Checked by the button text rather than by class.
    assertEquals(listOf("Log In to Your Account"), container.content!!.all(JButton::class.java).map { it.text })
  }

  @Test
  fun `explaining code behind the licence check opens a chat that shows the refusal`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    signIn(GrazieJbaAuthService.AuthState.GRAZIE_PRO)
    val container = openToolWindow(project)
    val text = "val a = 1\n"
    val file = PsiFileFactory.getInstance(project).createFileFromText("a.txt", PlainTextLanguage.INSTANCE, text)!!
    val editor = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument(text), project)
    // Offsets 0–9 cover "val a = 1" without the trailing newline, which is the code that appears
    // after "Explain the following code:\n" below.
    editor.selectionModel.setSelection(0, 9)

    ExplainCodeChatIntention().invoke(project, editor, file)

    val expected = listOf("Explain the following code:\nval a = 1", "AI features are turned off on this machine.")
    // texts(...) returns null until the content is a chat panel, so the wait covers the switch to
    // the chat too.
    waitFor { texts(container.content) == expected }
    assertEquals(expected, texts(container.content))
  }
}
