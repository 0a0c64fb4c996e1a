/*
 * Builds a real git repository with commits by two authors and runs a commit-summary task on it
 * with a mocked answer. It then opens the summary from the notification and attaches every
 * registered markdown preview extension to a fake page. Clicking links through the page's
 * "openLink" handlers shows which links a handler takes. A user's log link is taken only while the
 * registry flag is on, and then it opens a log tab filtered to that user's commits. The flag is
 * reset in a finally block, and the test is skipped when git cannot be started.
 */
package com.intellij.ml.llm.markdown

import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import com.intellij.ml.llm.vcs.summary.GenerateCommitSummary
import com.intellij.notification.NotificationAction
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.vcs.log.VcsLogFilterCollection
import com.intellij.vcs.log.impl.VcsLogContentUtil
import com.intellij.vcs.log.visible.filters.VcsLogFilterObject
import git4idea.repo.GitRepository
import git4idea.repo.GitRepositoryManager
import host.Launcher
import org.intellij.plugins.markdown.extensions.MarkdownBrowserPreviewExtension
import org.intellij.plugins.markdown.ui.preview.BrowserPipe
import org.intellij.plugins.markdown.ui.preview.MarkdownHtmlPanel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JList
import javax.swing.JScrollPane

/** The links of a commit summary's preview, through the registered preview extensions, over a real git repository (skipped when git is absent). */
class SummaryLinksTest {
  /**
   * Runs git in the folder with stderr merged into stdout and fails with that output on a non-zero
   * exit. It returns the trimmed output, e.g. a bare commit hash from rev-parse.
   */
  private fun git(folder: Path, vararg args: String): String {
    val process = ProcessBuilder(listOf("git", *args)).directory(folder.toFile()).redirectErrorStream(true).start()
    val output = process.inputStream.bufferedReader().readText()
    check(process.waitFor() == 0) { output }
    return output.trim()
  }

  private fun commit(folder: Path, author: String, file: String): String {
    Files.writeString(folder.resolve(file), "$author\n")
    git(folder, "add", file)
    git(folder, "-c", "user.name=$author", "-c", "user.email=${author.lowercase()}@example.com", "commit", "-q", "-m", "$author: $file")
    return git(folder, "rev-parse", "HEAD")
  }

  /** A preview page: a link clicked in it is offered to the handlers of "openLink", and followed unless one takes it. */
  private class Page(private val project: Project) : MarkdownHtmlPanel, BrowserPipe {
    private val handlers = mutableListOf<BrowserPipe.Handler>()
    override fun getProject() = project
    override fun getBrowserPipe() = this
    override fun subscribe(type: String, handler: BrowserPipe.Handler) {
      if (type == "openLink") handlers.add(handler)
    }
    override fun removeSubscription(type: String, handler: BrowserPipe.Handler) {
      handlers.remove(handler)
    }
    override fun dispose() = Unit
    /**
     * True only when every handler returns true, meaning none took the link. With no handlers it
     * is also true, which stands for the page following the link itself.
     */
    fun click(link: String): Boolean = handlers.all { it.processMessageReceived(link) }
  }

  private fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20000
    while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(10)
  }

  @Test
  fun `a user's log link of the summary opens a log tab of that user's commits, and a score link is taken`(@TempDir folder: Path) {
    // Skips rather than fails when git cannot be started or exits with an error.
    assumeTrue(runCatching { ProcessBuilder("git", "--version").start().waitFor() == 0 }.getOrDefault(false), "git is absent")
    git(folder, "init", "-q")
    commit(folder, "Ann", "a.txt")
    // Only Bob's hash is kept. Ann's two commits on either side are what the user filter must
    // leave out.
    val bobs = commit(folder, "Bob", "b.txt")
    commit(folder, "Ann", "c.txt")
    // Maps the project directory to Git so the repository manager finds a repository at the root.
    Files.createDirectories(folder.resolve(".idea"))
    Files.writeString(folder.resolve(".idea/vcs.xml"),
                      "<project><component name=\"VcsDirectoryMappings\"><mapping directory=\"\$PROJECT_DIR\$\" vcs=\"Git\"/></component></project>")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val root = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder)!!
    val summary = object : GenerateCommitSummary(project) {
      override val repository: GitRepository = GitRepositoryManager.getInstance(project).getRepositoryForFile(root)!!
      override val generatedFileName = "Summary.md"
      override val filters: VcsLogFilterCollection = VcsLogFilterObject.collection()
    }
    // the summary is made and opened in its preview from the notification
    withMockResponse("Files added") { summary.createTask()!!.run(EmptyProgressIndicator()) }
    val shown = Notifications.Bus.getShown().last()
    (shown.actions.single() as NotificationAction).actionPerformed(AnActionEvent.createFromDataContext("test", null, DataContext.EMPTY_CONTEXT), shown)

    val page = Page(project)
    // Each registered extension subscribes its handlers on the page.
    MarkdownBrowserPreviewExtension.Provider.EP.extensionList.forEach { it.createBrowserExtension(page) }
    val bobsLink = "vcs://open_log?generated_message_length=11&tab_id=summary&user=Bob&email=bob@example.com"
    // with the registry flag off the page follows the links itself
    assertTrue(page.click(bobsLink))
    assertNull(ToolWindowManager.getInstance(project).getToolWindow(VcsLogContentUtil.TOOL_WINDOW_ID))

    // The flag is global, so it is reset in finally to keep other tests independent of this one.
    Registry.get("markdown.open.vcs.log.link").setValue(true)
    try {
      assertFalse(page.click(bobsLink))
      // The log tool window and its tab appear asynchronously, so the wait is for a non-empty
      // content list, not only the window.
      waitFor { ToolWindowManager.getInstance(project).getToolWindow(VcsLogContentUtil.TOOL_WINDOW_ID)?.contentManager?.contentsList?.isNotEmpty() == true }
      val tab = ToolWindowManager.getInstance(project).getToolWindow(VcsLogContentUtil.TOOL_WINDOW_ID)!!.contentManager.contentsList.single()
      val commits = ((tab.component as JScrollPane).viewport.view as JList<*>).model
      // The tab's list must hold exactly Bob's one commit, proving the link's user filter was
      // applied.
      assertEquals(listOf(bobs), (0 until commits.size).map { commits.getElementAt(it) })

      // A score link is taken, so click returns false.
      assertFalse(page.click("log://score?&all_summary=true&generated_message_length=11&type=like"))
      // An ordinary web link is taken by no handler and is left to the page.
      assertTrue(page.click("https://example.com/"))
    }
    finally {
      Registry.get("markdown.open.vcs.log.link").setValue(false)
    }
  }
}
