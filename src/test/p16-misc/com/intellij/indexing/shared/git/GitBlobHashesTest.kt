/*
 * Tests git-backed content hashes for shared indexes against a real git repository that is built
 * in a temp folder before each test. resolveGitHashes collects blob hashes of committed files that
 * are unchanged in the work tree, and the exporter turns them into indexed hashes. The wrapper
 * collects them only after a number of requests set by a system property, and it drops files whose
 * content changes later. The show-hash action reports its result in a dialog that a test dialog
 * records. Each test opens the project after the repository exists and closes it afterwards.
 */
package com.intellij.indexing.shared.git

import com.intellij.indexing.shared.ultimate.git.GitBlobSet
import com.intellij.indexing.shared.ultimate.git.GitHashesProjectService
import com.intellij.indexing.shared.ultimate.git.SharedIndexGitBackedHashProviderForExporter
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.ui.TestDialog
import com.intellij.openapi.ui.TestDialogManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import com.intellij.util.indexing.FileContentImpl
import com.intellij.util.indexing.IndexedHashesSupport
import host.HostProject
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.HexFormat
import javax.swing.SwingUtilities

class GitBlobHashesTest {
  @TempDir
  lateinit var dir: Path
  /**
   * Opened in the setup step and closed after each test.
   */
  private lateinit var project: HostProject

  /**
   * Runs git in the repository with a fixed user name and email, so committing needs no global
   * configuration. It fails the test on a non-zero exit and returns trimmed standard output.
   */
  private fun git(vararg args: String): String {
    val process = ProcessBuilder(listOf("git", "-c", "user.name=t", "-c", "user.email=t@example.com") + args).directory(dir.toFile()).start()
    val text = process.inputStream.bufferedReader().readText()
    assertEquals(0, process.waitFor(), "git ${args.toList()}")
    return text.trim()
  }

  /**
   * A path missing from the file system fails with a null dereference.
   */
  private fun file(path: String): VirtualFile = LocalFileSystem.getInstance().findFileByPath(dir.resolve(path).toString())!!

  @BeforeEach
  fun repository() {
    git("init", "-q")
    Files.createDirectories(dir.resolve("src/main"))
    Files.writeString(dir.resolve("README.md"), "read me\n")
    Files.writeString(dir.resolve("src/main/App.kt"), "fun main() {}\n")
    Files.writeString(dir.resolve("src/Changed.kt"), "class Changed\n")
    git("add", ".")
    git("commit", "-q", "-m", "first")
    // Changed.kt is rewritten after the commit, so its work-tree content no longer matches the
    // committed blob.
    Files.writeString(dir.resolve("src/Changed.kt"), "class Changed(val x: Int)\n")
    // The project is opened only after the repository and its files exist.
    project = HostProject(dir)
    ProjectManager.getInstance().projectOpened(project)
  }

  @AfterEach
  fun close() {
    ProjectManager.getInstance().closeAndDispose(project)
  }

  /**
   * Each call builds a new service; the test requires a non-null result.
   */
  private fun resolve(): GitBlobSet = GitHashesProjectService(project).resolveGitHashes(EmptyProgressIndicator())!!

  @Test
  fun `blob hashes of the work tree are git's, without files changed since the commit`() {
    val blobs = resolve()
    for (path in listOf("README.md", "src/main/App.kt")) {
      // For each unchanged file, the stored hash equals git hash-object, parsed from hex into
      // bytes.
      assertArrayEquals(StringUtil.parseHexString(git("hash-object", path)), blobs.find(file(path)), path)
    }
    // A file modified since the commit gets no hash.
    assertNull(blobs.find(file("src/Changed.kt")))
    // A directory gets no hash.
    assertNull(blobs.find(file("src")))

    val content = FileContentImpl.createByContent(file("README.md")) { Files.readAllBytes(dir.resolve("README.md")) }
    val exporter = SharedIndexGitBackedHashProviderForExporter(blobs)
    // The exporter's hash is the indexed hash computed from the file content and that file's blob
    // hash.
    assertArrayEquals(IndexedHashesSupport.calculateIndexedHash(content, blobs.find(file("README.md"))!!), exporter.computeHash(content))
    // A directory has no blob, so the exporter returns null.
    assertNull(exporter.computeHash(FileContentImpl.createByContent(file("src/main")) { ByteArray(0) }))
  }

  @Test
  fun `files with a space in their name get git's hash, and none once changed`() {
    Files.writeString(dir.resolve("src/Old name.kt"), "class Old\n")
    Files.writeString(dir.resolve("New name.kt"), "class New\n")
    git("add", "src/Old name.kt", "New name.kt")
    git("commit", "-q", "-m", "spaces")
    // Only New name.kt is changed after the second commit, so it loses its hash while Old name.kt
    // keeps one.
    Files.writeString(dir.resolve("New name.kt"), "class New(val x: Int)\n")
    val blobs = resolve()
    assertArrayEquals(StringUtil.parseHexString(git("hash-object", "src/Old name.kt")), blobs.find(file("src/Old name.kt")))
    assertNull(blobs.find(file("New name.kt")))
  }

  @Test
  fun `the wrapper collects hashes once asked enough, and forgets files changed afterwards`() {
    val blobs = resolve()
    var resolved = 0
    // Counts how often collection is started and hands back the already resolved set at once.
    val driver = object : GitHashesProjectServiceWrapperDriver {
      override fun resolveGitHashesInBackground(callback: (GitBlobSet?) -> Unit) {
        resolved++
        callback(blobs)
      }
    }
    val lifetime = Disposer.newDisposable()
    try {
      // With the threshold at 2, the first two requests are only counted.
      System.setProperty("shared.index.git.hashes.requestBeforeCompute", "2")
      val wrapper = GitHashesProjectServiceWrapper(file(""), driver, lifetime)
      val readme = file("README.md")
      // asked twice without force: nothing yet and no collecting; the third request starts it
      repeat(3) { assertNull(wrapper.computeGitHash(readme) { set, f -> set.find(f) }) }
      // Flushes the event queue so any work the third request posted there has run before the
      // count is checked.
      SwingUtilities.invokeAndWait {}
      // Collection happened exactly once.
      assertEquals(1, resolved)
      assertNotNull(wrapper.computeGitHash(readme) { set, f -> set.find(f) })
      // A file above the wrapper's root gives null, and the lambda's non-null value is not used.
      assertNull(wrapper.computeGitHash(LocalFileSystem.getInstance().findFileByPath(dir.parent.toString())!!) { _, _ -> "outside" })

      // a content change drops the file; a property change (e.g. a rename) doesn't
      fun event(f: VirtualFile) = object : VFileEvent(null) {
        override fun getFile() = f
      }
      VirtualFileManager.getInstance().fireEvents(listOf(VFilePropertyChangeEvent(null, readme, "name"))) {}
      assertNotNull(wrapper.computeGitHash(readme) { set, f -> set.find(f) })
      // This event is not a property change, so it is treated as a content change and README.md is
      // dropped from the set.
      VirtualFileManager.getInstance().fireEvents(listOf(event(readme))) {}
      assertNull(wrapper.computeGitHash(readme) { set, f -> set.find(f) })
      // Other files keep their hash, and no new collection is started.
      assertNotNull(wrapper.computeGitHash(file("src/main/App.kt")) { set, f -> set.find(f) })
      assertEquals(1, resolved)
    }
    finally {
      // Cleared in finally so the threshold does not carry into later tests.
      System.clearProperty("shared.index.git.hashes.requestBeforeCompute")
      Disposer.dispose(lifetime)
    }
  }

  @Test
  fun `started on the project, the show-hash action shows a committed file's hash as hex text, and null for a changed one`() {
    val shown = ArrayList<String>()
    // The test dialog records each message and answers 0, so the action's dialog does not block
    // the run.
    val old = TestDialogManager.setTestDialog(TestDialog { shown += it; 0 })
    try {
      // the launcher's indexing asks for every content file; past this many requests the hashes are collected
      System.setProperty("shared.index.git.hashes.requestBeforeCompute", "2")
      for (path in listOf("README.md", "src/Changed.kt")) {
        // Each launch opens the project and runs the action on one file, and that project is
        // closed before the next launch.
        val report = Launcher.run(arrayOf(dir.toString(), "SharedIndexes.ComputeGitFileHash", dir.resolve(path).toString())) {}
        ProjectManager.getInstance().closeAndDispose(report.project!!)
      }
    }
    finally {
      System.clearProperty("shared.index.git.hashes.requestBeforeCompute")
      TestDialogManager.setTestDialog(old)
    }
    val readme = file("README.md")
    // The expected text uses the indexed hash built from README.md's git blob hash, formatted as
    // lowercase hex.
    val hash = IndexedHashesSupport.calculateIndexedHash(FileContentImpl.createByContent(readme) { ByteArray(0) }, StringUtil.parseHexString(git("hash-object", "README.md")))
    // The committed file shows its hash, and the changed file shows null.
    assertEquals(listOf("File $readme has hash: ${HexFormat.of().formatHex(hash)}", "File ${file("src/Changed.kt")} has hash: null"), shown)
  }

  @Test
  fun `after typing into a committed file and Save All, the show-hash action shows no hash for it`() {
    val shown = ArrayList<String>()
    val old = TestDialogManager.setTestDialog(TestDialog { shown += it; 0 })
    // Launched once and used for both runs of the action.
    val launched = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val readme = file("README.md")
    try {
      val action = ActionManager.getInstance().getAction("SharedIndexes.ComputeGitFileHash")
      val data = mapOf(CommonDataKeys.PROJECT.name to launched, CommonDataKeys.VIRTUAL_FILE.name to readme)
      // Runs the action on the event thread, with a data context that answers only the project and
      // the file.
      fun show() = SwingUtilities.invokeAndWait { action.actionPerformed(AnActionEvent.createFromAnAction(action, null, ActionPlaces.UNKNOWN) { data[it] }) }
      show()
      val document = FileDocumentManager.getInstance().getDocument(readme)!!
      // The text is appended under a write action and then saved, so the file on disk no longer
      // matches the commit.
      WriteAction.run<Throwable> { document.insertString(document.textLength, "more\n") }
      FileDocumentManager.getInstance().saveAllDocuments()
      show()
    }
    finally {
      TestDialogManager.setTestDialog(old)
      ProjectManager.getInstance().closeAndDispose(launched)
    }
    // The first run shows a hash, and the run after the save shows null.
    assertEquals(listOf(false, true), shown.map { it == "File $readme has hash: null" })
  }
}
