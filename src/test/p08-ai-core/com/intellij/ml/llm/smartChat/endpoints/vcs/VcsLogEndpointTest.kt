/*
 * Builds repositories with the git command line, maps the folder as a Git root through
 * .idea/vcs.xml, and only then opens a project there to call the log and outgoing-changes tools.
 * The log test makes four empty commits on main and one on a side branch started from the third,
 * so commits outside the current branch must stay out of the answer. The outgoing test pushes one
 * commit to a bare remote and then commits once more, so exactly one commit is ahead of upstream.
 */
package com.intellij.ml.llm.smartChat.endpoints.vcs

import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpointProvider
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** The version control tools over a real git repository mapped in the project's .idea/vcs.xml (skipped when git is absent). */
class VcsLogEndpointTest {
  private fun tool(name: String) = SmartChatEndpointProvider.getChatEndpoints().single { it.llmFunction.name == name }

  private fun mapGit(folder: Path) {
    Files.createDirectories(folder.resolve(".idea"))
    // \$ keeps Kotlin from interpolating, so the literal PROJECT_DIR macro reaches the file and
    // maps the project root to Git.
    Files.writeString(folder.resolve(".idea/vcs.xml"),
                      "<project><component name=\"VcsDirectoryMappings\"><mapping directory=\"\$PROJECT_DIR\$\" vcs=\"Git\"/></component></project>")
  }

  private fun git(folder: Path, vararg args: String): String {
    // The identity is passed with -c on every call, so commits work where no git user is
    // configured. stderr is merged into stdout, so the output of a failing command becomes the
    // check's message.
    val process = ProcessBuilder(listOf("git", "-c", "user.name=Ann", "-c", "user.email=ann@example.com", *args))
      .directory(folder.toFile()).redirectErrorStream(true).start()
    // The output is read to the end before waitFor, so a command with much output cannot stall on
    // a full pipe.
    val output = process.inputStream.bufferedReader().readText()
    check(process.waitFor() == 0) { output }
    return output.trim()
  }

  @Test
  fun `the log tool lists the current branch's commits from the given number to the limit, newest first`(@TempDir folder: Path) = runBlocking {
    // Skips instead of failing when git cannot be started; runCatching turns a start failure into
    // false.
    assumeTrue(runCatching { ProcessBuilder("git", "--version").start().waitFor() == 0 }.getOrDefault(false), "git is absent")
    git(folder, "init", "-q", "-b", "main")
    for (message in listOf("One", "Two", "Three", "Four")) git(folder, "commit", "-q", "--allow-empty", "-m", message)
    // side starts at HEAD~1, the 'Three' commit, and gets its own commit; main is checked out
    // again afterwards.
    git(folder, "checkout", "-q", "-b", "side", "HEAD~1")
    git(folder, "commit", "-q", "--allow-empty", "-m", "Side")
    git(folder, "checkout", "-q", "main")
    mapGit(folder)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!

    // Counting from 0 at the newest commit ('Four'), from 1 to 3 gives Three, Two, One. 'Side' is
    // absent because it is on another branch.
    val answer = tool("get_vcs_log").call("""{"from": 1, "to": 3}""", project).response
    assertEquals(listOf("Three", "Two", "One"), Regex("message: (\\w+)").findAll(answer).map { it.groupValues[1] }.toList())
    // git log -4 lists Four to One, and drop(1) leaves the hashes of Three, Two and One in the
    // same newest-first order.
    assertEquals(git(folder, "log", "--format=%H", "-4").lines().drop(1),
                 Regex("revision: (\\w+)").findAll(answer).map { it.groupValues[1] }.toList())
    // Only indexes 0 to 3 exist, so a range starting at 5 yields the plain no-commits message.
    assertEquals("No Commits Found", tool("get_vcs_log").call("""{"from": 5, "to": 9}""", project).response)
  }

  @Test
  fun `the outgoing changes tool gives the commits the upstream lacks with their diff`(@TempDir folder: Path, @TempDir remote: Path) = runBlocking {
    assumeTrue(runCatching { ProcessBuilder("git", "--version").start().waitFor() == 0 }.getOrDefault(false), "git is absent")
    git(remote, "init", "-q", "--bare")
    git(folder, "init", "-q", "-b", "main")
    Files.writeString(folder.resolve("notes.txt"), "first\n")
    git(folder, "add", "notes.txt")
    git(folder, "commit", "-q", "-m", "Write notes")
    git(folder, "remote", "add", "origin", remote.toString())
    // -u makes origin/main the upstream that the outgoing commits are measured against.
    git(folder, "push", "-q", "-u", "origin", "main")
    Files.writeString(folder.resolve("notes.txt"), "first\nsecond\n")
    git(folder, "commit", "-q", "-am", "Add a second note")
    mapGit(folder)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!

    val answer = tool("get_outgoing_changes").call("{}", project).response
    // The summary names only the unpushed commit. The diff shows its added line, and the pushed
    // commit's message does not appear.
    assertTrue(answer.startsWith("Summary: [\"Add a second note\"]"), answer)
    assertTrue(answer.contains("+second") && !answer.contains("Write notes"), answer)
  }
}
