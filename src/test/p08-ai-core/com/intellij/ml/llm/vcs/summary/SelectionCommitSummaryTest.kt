/*
 * Checks that SelectionCommitSummary finds the commits that touched a range of lines in a file,
 * with zero-based line numbers, and exposes them as a hash filter. A three-line file is committed
 * by one author, and then its third line is changed by another author.
 */
package com.intellij.ml.llm.vcs.summary

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.vcs.log.VcsLogFilterCollection
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class SelectionCommitSummaryTest {
  /**
   * Returns false instead of throwing when git cannot be started, so the first call doubles as the
   * check that git is installed; later calls ignore the result.
   */
  private fun git(folder: Path, vararg args: String): Boolean = try {
    ProcessBuilder(listOf("git", "-c", "user.email=dev@example.com", *args)).directory(folder.toFile())
      .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start().waitFor() == 0
  }
  catch (e: java.io.IOException) {
    false
  }

  @Test
  fun `a selection is summarized from the commits that touched its lines, the document's first line being git's line one`(@TempDir folder: Path) {
    assumeTrue(git(folder, "init", "-q"), "git is not installed")
    val file = folder.resolve("notes.txt")
    Files.writeString(file, "a\nb\nc\n")
    git(folder, "add", "notes.txt")
    git(folder, "-c", "user.name=Ann", "commit", "-qm", "Write the notes")
    Files.writeString(file, "a\nb\nC\n")
    git(folder, "-c", "user.name=Bob", "commit", "-qam", "Shout the last line")

    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(file)!!
    fun summary(startLine: Int, endLine: Int) = SelectionCommitSummary(project, virtualFile, startLine, endLine)

    val first = summary(0, 0)
    val commits = first.fetchCommitDetails(project, first.repository)
    assertEquals(listOf("Ann" to "Write the notes"), commits.map { it.author.name to it.fullMessage })
    // The hash filter lists the same commits in the same order.
    assertEquals(commits.map { it.id.asString() }, first.filters.get(VcsLogFilterCollection.HASH_FILTER)!!.hashes.toList())
    // The third line was written by the first commit and changed by the second, so both commits
    // appear, newest first.
    assertEquals(listOf("Bob", "Ann"), summary(2, 2).let { it.fetchCommitDetails(project, it.repository) }.map { it.author.name })
  }
}
