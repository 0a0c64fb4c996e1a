/*
 * Tests PlatformSshPasswordProvider and InteractiveRedirectingSshPasswordProvider with a scripted
 * SshPasswordPrompt that records each request in asked and returns queued answers in order.
 * Providers are built for host "host", port 22, user "me" and stored key /keys/id, with lambdas
 * supplying the stored passphrase and password, so each case decides which secrets are already
 * known. The tests show stored values used before the prompt, dialogs suppressed on demand,
 * keyboard-interactive prompts answered one at a time, and PAM-style password prompts answered
 * with the unix password.
 */
package com.intellij.ssh.interaction

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.ssh.isPamUnixPasswordPrompted
import com.intellij.ssh.ui.SshPasswordPrompt
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Path
import java.nio.file.Paths

class SshAuthPromptTest {
  /**
   * JUnit 5 creates a new instance per test by default, so this list starts empty in each test.
   */
  private val asked = ArrayList<SshPasswordPrompt.Request>()

  private fun prompt(vararg answers: String?): SshPasswordPrompt {
    val queue = ArrayDeque(answers.toList())
    return object : SshPasswordPrompt {
      override fun handleRequest(project: Project?, request: SshPasswordPrompt.Request): String? {
        asked.add(request)
        // removeFirst throws on an empty queue. A prompt() built with no answers therefore fails
        // the test if the provider asks anything.
        return queue.removeFirst()
      }
    }
  }

  private fun provider(password: String?, passphrase: String?, prompt: SshPasswordPrompt, allowDialogs: Boolean = true) =
    PlatformSshPasswordProvider("host", 22, "me", { "/keys/id" }, { passphrase }, { password }, allowDialogs, prompt)

  @Test
  fun `stored secrets come first, then the prompt`() {
    // A non-empty stored password is returned without prompting.
    assertEquals("stored", provider("stored", null, prompt()).getUnixPassword(null))
    // An empty stored password counts as missing. The prompt is asked with a Password request
    // carrying user, host, port and no extra message.
    assertEquals("typed", provider("", null, prompt("typed")).getUnixPassword(null))
    // single() also proves that the first call added no request.
    assertEquals(SshPasswordPrompt.Request.Password(SshPasswordPrompt.UserHostPort("me", "host", 22), null), asked.single())

    assertEquals("kept", provider(null, "kept", prompt()).getKeyPassphrase(Paths.get("/keys/id"), null))
    // The stored passphrase belongs to /keys/id only. For any other key the prompt is asked, and
    // its Key request names that key's path.
    assertEquals("other", provider(null, "kept", prompt("other")).getKeyPassphrase(Paths.get("/keys/other"), null))
    assertEquals(Paths.get("/keys/other"), (asked.last() as SshPasswordPrompt.Request.Key).privateKeyPath)
    // With dialogs off and nothing stored, the result is null and the prompt, which has no
    // answers, is never reached.
    assertNull(provider(null, null, prompt(), allowDialogs = false).getUnixPassword(null))
  }

  @Test
  fun `keyboard-interactive needs every prompt answered and stops at the first unanswered one`() {
    // Each prompt becomes a separate request. Name, instruction and prompt are joined with
    // newlines, so the empty instruction leaves a blank line: "Name\n\nCode:".
    val all = provider(null, null, prompt("code", "pin")).getKeyboardInteractive("Name", "", arrayOf("Code:", "PIN:"), booleanArrayOf(true, false), null)
    assertArrayEquals(arrayOf("code", "pin"), all)
    assertEquals("Name\n\nCode:", (asked[0] as SshPasswordPrompt.Request.KeyboardInteractive).message)

    asked.clear()
    // An empty answer counts as unanswered: the provider stops after the first request and returns
    // null, never asking "B:".
    assertNull(provider(null, null, prompt("", "never")).getKeyboardInteractive("", "", arrayOf("A:", "B:"), booleanArrayOf(false, false), null))
    assertEquals(1, asked.size)
  }

  @Test
  fun `a single PAM password prompt, English or localized, is answered with the unix password`() {
    val delegate = object : SshPasswordProvider {
      override fun getKeyPassphrase(privateKeyPath: Path, progressIndicator: ProgressIndicator?): String? = null
      override fun getUnixPassword(progressIndicator: ProgressIndicator?): String = "unix"
      override fun getKeyboardInteractive(name: String, instruction: String, prompt: Array<out String>, echo: BooleanArray,
                                          progressIndicator: ProgressIndicator?): Array<String> = arrayOf("delegate")
    }
    val redirecting = InteractiveRedirectingSshPasswordProvider(delegate)
    // Echo flags are all false. The result is turned into a list, and null stays null.
    fun answer(vararg prompts: String) = redirecting.getKeyboardInteractive("", "", prompts, BooleanArray(prompts.size), null)?.toList()

    // A single prompt of "Password:", "Password for user@host:" or the German "Passwort:" is
    // answered with the unix password.
    assertEquals(listOf("unix"), answer("Password:"))
    assertEquals(listOf("unix"), answer("Password for me@box:"))
    assertEquals(listOf("unix"), answer("Passwort:"))
    // Any other prompt, or more than one prompt, is passed to the delegate.
    assertEquals(listOf("delegate"), answer("Verification code:"))
    assertEquals(listOf("delegate"), answer("Password:", "OTP:"))

    assertTrue(isPamUnixPasswordPrompted("Пароль:"))
    // The user@host form is refused when the user part contains a space.
    assertFalse(isPamUnixPasswordPrompted("Password for two words@box:"))
  }
}
