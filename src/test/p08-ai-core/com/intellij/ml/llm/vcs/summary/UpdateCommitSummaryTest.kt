/*
 * Checks the summary offered after a git update. The post-update handler offers its action only
 * while the update summary setting is on, and UpdateCommitSummary reads the commits in the updated
 * hash range. After setupPreferablePaths runs, later summaries are narrowed to the folders where
 * the configured user committed. The repository is built with command-line git with that user
 * configured, and .idea/vcs.xml maps it to Git so the opened project finds it.
 */
package com.intellij.ml.llm.vcs.summary

import com.intellij.ml.llm.core.settings.LLMSettingsManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.vcs.log.impl.HashImpl
import git4idea.repo.GitRepositoryManager
import git4idea.update.GitPostUpdateHandler
import git4idea.update.HashRange
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** The summary offered after an update, over a real git repository mapped in the project's .idea/vcs.xml (skipped when git is absent). */
class UpdateCommitSummaryTest {
  /**
   * Any nonzero git exit fails check with git's merged output. The trimmed output is returned and
   * is used here for rev-parse hashes.
   */
  private fun git(folder: Path, vararg args: String): String {
    val process = ProcessBuilder(listOf("git", *args)).directory(folder.toFile()).redirectErrorStream(true).start()
    val output = process.inputStream.bufferedReader().readText()
    check(process.waitFor() == 0) { output }
    return output.trim()
  }

  private fun commit(folder: Path, author: String, file: String) {
    Files.createDirectories(folder.resolve(file).parent)
    // The text is built before the write, so it reads false on a file's first commit and true on
    // the next, giving each commit a real change.
    Files.writeString(folder.resolve(file), "$author ${Files.exists(folder.resolve(file))}\n")
    git(folder, "add", file)
    git(folder, "-c", "user.name=$author", "-c", "user.email=${author.lowercase()}@example.com", "commit", "-q", "-m", "$author: $file")
  }

  @Test
  fun `after an update the summary covers the updated commits in the folders the current user works in`(@TempDir folder: Path) {
    assumeTrue(runCatching { ProcessBuilder("git", "--version").start().waitFor() == 0 }.getOrDefault(false), "git is absent")
    git(folder, "init", "-q")
    git(folder, "config", "user.name", "Ann")
    git(folder, "config", "user.email", "ann@example.com")
    commit(folder, "Ann", "src/parser/Lexer.kt")
    commit(folder, "Ann", "src/parser/Lexer.kt")
    commit(folder, "Bob", "lib/Util.kt")
    // The range starts after the configured user's two commits and the other author's first
    // commit, so only the last two commits fall in it.
    val start = git(folder, "rev-parse", "HEAD")
    commit(folder, "Bob", "src/parser/Parser.kt")
    commit(folder, "Bob", "lib/Util.kt")
    val end = git(folder, "rev-parse", "HEAD")
    Files.createDirectories(folder.resolve(".idea"))
    Files.writeString(folder.resolve(".idea/vcs.xml"),
                      "<project><component name=\"VcsDirectoryMappings\"><mapping directory=\"\$PROJECT_DIR\$\" vcs=\"Git\"/></component></project>")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val repository = GitRepositoryManager.getInstance(project).getRepositoryForFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder))!!
    val ranges = mapOf(repository to HashRange(HashImpl.build(start), HashImpl.build(end)))

    val handler = GitPostUpdateHandler.EP_NAME.extensionList.single { it is UpdateCommitsSummaryHandler }
    // With the setting off the handler offers no action; with it on, it offers one.
    assertEquals(0, handler.getActions(project, ranges).size)
    LLMSettingsManager.getInstance().isUpdateGenerateCommitSummaryEnabled = true
    try {
      assertEquals(1, handler.getActions(project, ranges).size)
    }
    finally {
      // Restored in a finally block, since the setting is application-wide.
      LLMSettingsManager.getInstance().isUpdateGenerateCommitSummaryEnabled = false
    }

    val summary = UpdateCommitSummary(project, repository, ranges.values.single())
    // Both commits in the range, newest first, before any paths are preferred.
    assertEquals(listOf("Bob: lib/Util.kt", "Bob: src/parser/Parser.kt"), summary.fetchCommitDetails(project, repository).map { it.fullMessage })
    // After this runs, a new summary over the same range keeps only the commit under src/parser,
    // the folder of the configured user's own commits.
    runBlocking { summary.setupPreferablePaths(project) }
    val narrowed = UpdateCommitSummary(project, repository, ranges.values.single())
    assertEquals(listOf("Bob: src/parser/Parser.kt"), narrowed.fetchCommitDetails(project, repository).map { it.fullMessage })
  }
}
