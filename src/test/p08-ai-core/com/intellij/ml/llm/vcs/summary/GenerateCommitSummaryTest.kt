/*
 * Exercises GenerateCommitSummary's text output through an anonymous subclass that supplies a
 * fixed list of commits, a repository found from a bare .git folder, no filters and a file name.
 * generate runs generateContent on a blocking coroutine with a fresh statistics activity and an
 * empty progress indicator, and the model's answer comes from withMockResponse. The result is
 * markdown whose blocks are separated by blank lines. The tests split on those lines and check the
 * header link, the quoted answer with like and dislike links, and one block per author with a link
 * to that author's commits in the log.
 */
package com.intellij.ml.llm.vcs.summary

import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import com.intellij.ml.llm.core.statistics.CommonLoggerService
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.vcs.log.Hash
import com.intellij.vcs.log.VcsCommitMetadata
import com.intellij.vcs.log.VcsLogFilter
import com.intellij.vcs.log.VcsLogFilterCollection
import com.intellij.vcs.log.VcsUser
import git4idea.repo.GitRepository
import git4idea.repo.GitRepositoryManager
import host.Launcher
import io.netty.handler.codec.http.QueryStringDecoder
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path

class GenerateCommitSummaryTest {
  /**
   * Only the name and email of VcsUser are implemented, which is all the author links are checked
   * against.
   */
  private data class User(private val name: String, private val email: String) : VcsUser {
    override fun getName() = name
    override fun getEmail() = email
  }

  private class Commit(private val author: VcsUser, private val message: String) : VcsCommitMetadata {
    /**
     * The commit's hash text is its message, so commits with different messages get different ids
     * without real hashes.
     */
    override fun getId() = Hash { message }
    override fun getAuthor() = author
    override fun getFullMessage() = message
    /**
     * Every commit carries timestamp 0.
     */
    override fun getTimestamp() = 0L
  }

  /** A summary of the given commits in a repository at the folder (a .git folder marks it). */
  private fun summary(project: Project, folder: Path, commits: List<VcsCommitMetadata>): GenerateCommitSummary {
    // An empty .git directory is enough for the repository manager to return a repository for the
    // folder here.
    Files.createDirectories(folder.resolve(".git"))
    val root = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder)!!
    return object : GenerateCommitSummary(project) {
      override val repository: GitRepository = GitRepositoryManager.getInstance(project).getRepositoryForFile(root)!!
      override val generatedFileName = "Summary.md"
      override val filters = object : VcsLogFilterCollection {
        // Returns null for every key, so the summary sees no filter of any kind.
        override fun <T : VcsLogFilter> get(key: VcsLogFilterCollection.FilterKey<T>): T? = null
      }

      /**
       * Bypasses git: the summary is built from exactly the given commits.
       */
      override fun fetchCommitDetails(project: Project, repository: GitRepository) = commits
    }
  }

  private fun generate(project: Project, summary: GenerateCommitSummary): String? = runBlocking {
    val activity = CommonLoggerService.getInstance().createCommitSummaryActivity(project, GenerateCommitSummary::class.java)
    summary.generateContent(EmptyProgressIndicator(), activity, summary.repository)
  }

  @Test
  fun `no summary task is made behind the licence check`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // Behind the licence check createTask gives null, so nothing is scheduled.
    assertNull(summary(project, folder, emptyList()).createTask())
  }

  @Test
  fun `with the mock flag on the answer is quoted once for all commits and once per author, with log links`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val ann = User("Ann", "ann@example.com")
    val bob = User("Bob", "bob@example.com")
    val commits = listOf(Commit(ann, "Fix the parser"), Commit(bob, "Add tests"), Commit(ann, "Speed up the lexer"))
    val text = withMockResponse("Parser work\nand tests") { generate(project, summary(project, folder, commits)) }!!
    // Six blocks are expected: the header, the quoted answer for all commits, and then a name
    // block and the block after it for each of the two authors, with the first author at index 2
    // and the second at 4.
    val sections = text.split("\n\n")
    assertTrue(sections[0].endsWith("](vcs://open_log?generated_message_length=25&tab_id=)"), sections[0])
    assertEquals("> Parser work\n> and tests [Like](log://score?&all_summary=true&generated_message_length=25&type=like) " +
                 "[Dislike](log://score?&all_summary=true&generated_message_length=25&type=dislike)", sections[1])
    // The email's @ appears as %40 in the author link, and tab_id is empty.
    assertTrue(sections[2].startsWith("Ann [Commits](vcs://open_log?generated_message_length=25&tab_id=&user=Ann&email=ann%40example.com)"), sections[2])
    assertTrue(sections[4].startsWith("Bob [Commits](vcs://open_log?generated_message_length=25&tab_id=&user=Bob&email=bob%40example.com)"), sections[4])
    assertEquals(6, sections.size)
  }

  @Test
  fun `an author's log link carries a name with a space and an email with a plus as they are`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val commits = listOf(Commit(User("Ann Lee", "ann+git@example.com"), "Fix the parser"))
    val text = withMockResponse("Parser work") { generate(project, summary(project, folder, commits)) }!!
    val link = text.split("\n\n")[2].substringAfter("](").substringBefore(")")
    // QueryStringDecoder turns + into a space. Reading the email back with its plus therefore
    // shows the link percent-encodes it, and the space in the name survives the same round trip.
    val parameters = QueryStringDecoder(URI.create(link)).parameters()
    assertEquals(listOf("Ann Lee"), parameters["user"])
    assertEquals(listOf("ann+git@example.com"), parameters["email"])
  }

  @Test
  fun `an answer fenced on its own lines is quoted once, not nested`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val commits = listOf(Commit(User("Ann", "ann@example.com"), "Fix the parser"))
    // The answer's fence lines are dropped and only its inner line is quoted, so no quoted fence
    // appears.
    val text = withMockResponse("```\nParser work\n```") { generate(project, summary(project, folder, commits)) }!!
    assertTrue(text.split("\n\n")[1].startsWith("> Parser work\n"), text)
  }

  @Test
  fun `without commits the model is not asked and the summary says so`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // With no commits the result is this fixed text, and the mock answer goes unused.
    assertEquals("No commits to summarize.\n\n", withMockResponse("unused") { generate(project, summary(project, folder, emptyList())) })
  }
}
