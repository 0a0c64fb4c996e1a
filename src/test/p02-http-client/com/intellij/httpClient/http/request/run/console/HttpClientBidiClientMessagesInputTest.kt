/*
 * Drives the two-way message input through its key bindings. Each test starts a project on a
 * temporary folder and builds the input over a client-message stream whose shared flow replays up
 * to 8 items. It then finds the editor field inside the input's EditorPanel and invokes the action
 * bound to a key stroke directly. Sent messages are read back from the flow's replay cache, and
 * the input is disposed in finally whether or not an assertion fails.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.ClientMessagesStream
import com.intellij.openapi.util.Disposer
import host.Launcher
import kotlinx.coroutines.flow.MutableSharedFlow
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.event.ActionEvent
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.nio.file.Path
import javax.swing.KeyStroke

class HttpClientBidiClientMessagesInputTest {
  // A message typed in the input under a two-way response is sent into the client stream
  // with Ctrl+Enter; blank input is not sent.
  @Test
  fun `a typed message is sent into the client stream with Ctrl+Enter`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // replay = 8 keeps up to 8 emitted messages in replayCache, so the test can read them without
    // a collector; the three sends here stay below that.
    val stream = ClientMessagesStream("ws://localhost/echo", MutableSharedFlow(replay = 8))
    val input = HttpClientBidiClientMessagesInput(project, stream)
    try {
      // single() fails the test if the input holds no EditorPanel or more than one.
      val field = input.component.components.filterIsInstance<HttpClientBidiClientMessagesInput.EditorPanel>().single().editorTextField
      fun send(text: String) {
        field.text = text
        // The action is taken from the field's key bindings and called directly rather than
        // dispatched as a KeyEvent, so no focus or event queue is involved; !! fails if Ctrl+Enter
        // has no binding.
        field.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK))!!
          .actionPerformed(ActionEvent(field, ActionEvent.ACTION_PERFORMED, null))
      }

      send("{\"ping\": 1}")
      // Whitespace only: the expected list below has two entries, so this one must not reach the
      // stream.
      send("   ")
      send("bye")
      // replayCache keeps emission order, so this also checks that "bye" came after the JSON
      // message.
      assertEquals(listOf("{\"ping\": 1}", "bye"), stream.stream.replayCache.map { it.text })
    }
    finally {
      Disposer.dispose(input)
    }
  }

  // The up key recalls the last sent message, as in a console's history.
  @Test
  fun `the up key recalls the last sent message`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val input = HttpClientBidiClientMessagesInput(project, ClientMessagesStream("ws://localhost/echo", MutableSharedFlow(replay = 8)))
    try {
      // A function rather than a val, so the field is looked up again on each call.
      fun field() = input.component.components.filterIsInstance<HttpClientBidiClientMessagesInput.EditorPanel>().single().editorTextField
      fun press(key: KeyStroke) = field().getActionForKeyStroke(key)!!.actionPerformed(ActionEvent(field(), ActionEvent.ACTION_PERFORMED, null))
      field().text = "hello"
      press(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK))
      // Clearing the field first shows that the text comes back from history, not from what was
      // left in the field.
      field().text = ""
      // Modifier 0 means a plain Up key with no modifiers held.
      press(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0))
      assertEquals("hello", field().text)
    }
    finally {
      Disposer.dispose(input)
    }
  }
}
