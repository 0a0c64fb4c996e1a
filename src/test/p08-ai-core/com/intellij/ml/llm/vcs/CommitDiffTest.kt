/*
 * Covers the diff text built from VCS changes and the commit message action. Changes are made of
 * anonymous FilePath and ContentRevision objects over files in a temporary project folder, so no
 * repository is involved. calculateDiff is checked on a text change next to a binary one, and
 * trimDiff on dropping only git header lines. The action is checked once with the licence refusing
 * and once with a mock response that it writes into the commit message control taken from the
 * event's data context.
 */
package com.intellij.ml.llm.vcs

import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.FilePath
import com.intellij.openapi.vcs.VcsDataKeys
import com.intellij.openapi.vcs.ui.CommitMessage
import com.intellij.vcs.commit.CommitWorkflowUi
import com.intellij.openapi.vcs.changes.BinaryContentRevision
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.changes.ContentRevision
import com.intellij.openapi.vcs.changes.CurrentContentRevision
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class CommitDiffTest {
  /**
   * Overrides only the path and the virtual file. The virtual file is looked up on each call, and
   * logo.png is never written to disk.
   */
  private fun filePath(path: Path) = object : FilePath {
    override fun getPath(): String = path.toString()
    override fun getVirtualFile(): VirtualFile? = LocalFileSystem.getInstance().findFileByNioFile(path)
  }

  /**
   * Fixed text serves as the before-revision content of the file.
   */
  private fun revision(path: Path, text: String) = object : ContentRevision {
    override fun getContent(): String = text
    override fun getFile(): FilePath = filePath(path)
  }

  @Test
  fun `the commit diff covers text changes only, without git headers`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val source = folder.resolve("src/Main.kt")
    Files.createDirectories(source.parent)
    Files.writeString(source, "fun main() {\n  println(\"hi\")\n}\n")
    val image = folder.resolve("logo.png")
    // A binary revision with null text. The expected diff has no entry for logo.png, so such
    // changes are left out.
    val binary = object : BinaryContentRevision {
      override fun getBinaryContent(): ByteArray = byteArrayOf(1, 2)
      override fun getContent(): String? = null
      override fun getFile(): FilePath = filePath(image)
    }
    // The first change has a before version lacking the println line and an after version read
    // from the file on disk. The second adds a binary file with no before revision.
    val changes = listOf(
      Change(revision(source, "fun main() {\n}\n"), CurrentContentRevision(filePath(source))),
      Change(null, binary),
    )

    // Paths are relative to the project folder with a/ and b/ prefixes, and there are no diff
    // --git or index lines. The hunk header -1,2 +1,3 means two old lines became three. The extra
    // space before 'fun' and '}' survives trimIndent as the context marker. The whitespace-only
    // line before the closing quotes becomes a trailing newline.
    assertEquals("""
      --- a/src/Main.kt
      +++ b/src/Main.kt
      @@ -1,2 +1,3 @@
       fun main() {
      +  println("hi")
       }
      
    """.trimIndent(), calculateDiff(changes, project))
  }

  @Test
  fun `trimming drops only the git header lines`() {
    // Body lines that merely contain header text ('-index 3', '+diff --git') must survive; only
    // the leading 'diff --git' and 'index' lines go.
    val diff = "diff --git a/x b/x\nindex 1..2 100644\n--- a/x\n+++ b/x\n-index 3\n+diff --git"
    assertEquals("--- a/x\n+++ b/x\n-index 3\n+diff --git", diff.trimDiff())
  }

  /**
   * Answers the project, the commit message control and a workflow UI whose included changes are
   * the given list. Every other key gives null.
   */
  private fun commitEvent(project: Project, commitMessage: CommitMessage, changes: List<Change>): AnActionEvent =
    AnActionEvent.createFromDataContext("test", null, DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> project
        VcsDataKeys.COMMIT_MESSAGE_CONTROL.name -> commitMessage
        VcsDataKeys.COMMIT_WORKFLOW_UI.name -> object : CommitWorkflowUi { override fun getIncludedChanges() = changes }
        else -> null
      }
    })

  /**
   * The cast fails the test at once if the id maps to another action.
   */
  private fun commitMessageAction() = ActionManager.getInstance().getAction("AIAssistant.VcsCommitMessage") as LLMCommitMessageAction

  @Test
  fun `the commit message action is refused behind the licence check`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val message = CommitMessage().apply { text = "wip" }
    val event = commitEvent(project, message, emptyList())
    commitMessageAction().update(event)
    assertFalse(event.presentation.isEnabled)
    // Even when called despite the disabled state, actionPerformed leaves the existing message
    // untouched.
    commitMessageAction().actionPerformed(event)
    assertEquals("wip", message.text)
  }

  @Test
  fun `with the mock flag on the generated message streams into the commit message`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val source = folder.resolve("Main.kt")
    Files.writeString(source, "fun main() {\n  println(\"hi\")\n}\n")
    // The expected text shows that the |>>{1}<<| segment of the mock answer does not reach the
    // message.
    withMockResponse("Print a greeting|>>{1}<<| in main") {
      val message = CommitMessage()
      commitMessageAction().actionPerformed(commitEvent(project, message, listOf(
        Change(revision(source, "fun main() {\n}\n"), CurrentContentRevision(filePath(source))))))
      val deadline = System.currentTimeMillis() + 20000
      // Polls every 10 ms for up to 20 s, since the message is written asynchronously.
      while (message.text != "Print a greeting in main" && System.currentTimeMillis() < deadline) Thread.sleep(10)
      assertEquals("Print a greeting in main", message.text)
    }
  }
}
