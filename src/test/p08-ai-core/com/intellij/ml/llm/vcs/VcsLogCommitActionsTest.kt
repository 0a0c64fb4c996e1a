/*
 * Drives the commit log's reword and explain actions against a throwaway git repository of two
 * commits, built with command-line git and opened as a project. logEvent builds the repository,
 * the log data over it, and a data context that answers with the project, a commit message editor,
 * the commit selection and the log data. Each test then calls update or actionPerformed on actions
 * looked up by id. Results are read back from the shared CommitMessage editor and from the
 * project's chat sessions, polling with waitFor while the actions work in the background. The
 * model's answer is supplied by withMockResponse.
 */
package com.intellij.ml.llm.vcs

import com.intellij.ml.llm.core.chat.session.ChatSessionHost
import com.intellij.ml.llm.core.chat.session.impl.ChatSessionHostImpl
import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.VcsDataKeys
import com.intellij.openapi.vcs.ui.CommitMessage
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.vcs.log.CommitId
import com.intellij.vcs.log.VcsLogCommitSelection
import com.intellij.vcs.log.VcsLogDataKeys
import com.intellij.vcs.log.data.VcsLogData
import com.intellij.vcs.log.ui.VcsLogInternalDataKeys
import git4idea.log.GitLogProvider
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** The log's reword and explain actions on commits of a real git repository (skipped when git is absent). */
class VcsLogCommitActionsTest {
  /**
   * Runs git in the folder with an identity passed by -c, so commits work without any global git
   * configuration. Stderr is merged into stdout, so a nonzero exit fails check with git's whole
   * output as the message. The trimmed output is returned, for example the hash list of git log.
   */
  private fun git(folder: Path, vararg args: String): String {
    val process = ProcessBuilder(listOf("git", "-c", "user.name=Ann", "-c", "user.email=ann@example.com", *args))
      .directory(folder.toFile()).redirectErrorStream(true).start()
    val output = process.inputStream.bufferedReader().readText()
    check(process.waitFor() == 0) { output }
    return output.trim()
  }

  /** A project in a repository of two commits, and the log event selecting them (newest first) with a commit message editor. */
  private fun logEvent(folder: Path, commitMessage: CommitMessage): Pair<Project, AnActionEvent> {
    // runCatching turns a failure to start git into false, so the test is skipped rather than
    // failed on machines without git.
    assumeTrue(runCatching { ProcessBuilder("git", "--version").start().waitFor() == 0 }.getOrDefault(false), "git is absent")
    git(folder, "init", "-q")
    Files.writeString(folder.resolve("Main.kt"), "fun main() {\n}\n")
    git(folder, "add", "Main.kt")
    git(folder, "commit", "-q", "-m", "Add main")
    // The second commit changes the file, so it has a diff of its own; -am stages it without a
    // separate add.
    Files.writeString(folder.resolve("Main.kt"), "fun main() {\n  println(\"hi\")\n}\n")
    git(folder, "commit", "-q", "-am", "Add greeting")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val root = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder)!!
    val logData = VcsLogData(project, mapOf(root to GitLogProvider(project)))
    // git log lists commits newest first, so the selection's ids and commits run from the second
    // commit to the first, the order the explain prompt repeats.
    val hashes = git(folder, "log", "--format=%H").lines()
    val selection = object : VcsLogCommitSelection {
      // Each Hash is built from a lambda returning the hex string and mapped to the log's integer
      // index for this root.
      override val ids = hashes.map { hash -> logData.getCommitIndex({ hash }, root) }
      override val commits = ids.map { logData.getCommitId(it)!! }
    }
    // The DataContext answers by key name for these four keys only and gives null for every other
    // key, so an action that needs anything more sees it as absent.
    return project to AnActionEvent.createFromDataContext("Vcs.Log.ContextMenu", null, DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> project
        VcsDataKeys.COMMIT_MESSAGE_CONTROL.name -> commitMessage
        VcsLogDataKeys.VCS_LOG_COMMIT_SELECTION.name -> selection
        VcsLogInternalDataKeys.LOG_DATA.name -> logData
        else -> null
      }
    })
  }

  private fun action(id: String): AnAction = ActionManager.getInstance().getAction(id)

  /**
   * Polls every 10 ms until the condition holds or 30000 ms pass. It returns silently on timeout,
   * so the assertion after it is what reports a failure.
   */
  private fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 30000
    while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(10)
  }

  /**
   * The cast to the implementation gives access to chatSessions, which the tests read to find
   * messages the actions added.
   */
  private fun chats(project: Project) = (ChatSessionHost.getInstance(project) as ChatSessionHostImpl).chatSessions

  @Test
  fun `behind the licence check rewording and explaining are disabled and refused`(@TempDir folder: Path) {
    val message = CommitMessage().apply { text = "wip" }
    val (project, event) = logEvent(folder, message)
    for (id in listOf("AIAssistant.VcsLog.RewordCommit", "AIAssistant.VcsLog.ExplainCommit")) {
      // update must leave each action visible but disabled; actionPerformed is then called anyway
      // to check that it changes nothing.
      action(id).update(event)
      assertTrue(event.presentation.isVisible, id)
      assertFalse(event.presentation.isEnabled, id)
      action(id).actionPerformed(event)
    }
    // The sleep gives any background work started by the actions time to act before the test
    // checks that the editor still reads wip and no chat holds a message.
    Thread.sleep(200)
    assertEquals("wip", message.text)
    assertTrue(chats(project).all { it.messages.isEmpty() })
  }

  @Test
  fun `with the mock flag on the reworded message streams into the log's commit message editor`(@TempDir folder: Path) {
    val message = CommitMessage().apply { text = "wip" }
    val (_, event) = logEvent(folder, message)
    // The mock answer holds a marked segment, and the test expects the editor to end with exactly
    // the sentence asserted below.
    withMockResponse("Print a greeting|>>{1}<<| in main") {
      action("AIAssistant.VcsLog.RewordCommit").actionPerformed(event)
      waitFor { message.text == "Print a greeting in main" }
    }
    assertEquals("Print a greeting in main", message.text)
  }

  @Test
  fun `with the mock flag on the selected commits are explained in a new chat with their diff attached`(@TempDir folder: Path) {
    val (project, event) = logEvent(folder, CommitMessage())
    withMockResponse("It adds a main function and a greeting.") {
      action("AIAssistant.VcsLog.ExplainCommit").actionPerformed(event)
      // An explain chat is complete once it holds two messages, the prompt and a non-empty answer.
      waitFor { chats(project).any { it.messages.size == 2 && it.messages[1].displayText.isNotEmpty() } }
    }
    val messages = chats(project).single { it.messages.isNotEmpty() }.messages
    // The prompt names the selected commits' subjects in selection order, newest first.
    assertEquals("Explain the commits: \"Add greeting\",\"Add main\"", messages[0].displayText)
    assertEquals("It adds a main function and a greeting.", messages[1].displayText)
    val diff = messages[0].attachments.single().text
    // The single attachment lists each commit as its message followed by its unified diff, newest
    // first. The first commit created the file, so its diff starts from /dev/null.
    assertTrue(diff.startsWith("Message: Add greeting\n\nChanges:\n--- a/Main.kt\n+++ b/Main.kt\n"), diff)
    assertTrue(diff.contains("+  println(\"hi\")") && diff.contains("Message: Add main\n\nChanges:\n--- /dev/null\n+++ b/Main.kt"), diff)
  }
}
