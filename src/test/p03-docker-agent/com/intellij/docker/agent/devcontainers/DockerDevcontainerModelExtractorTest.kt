package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.cli.CliExecutor
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files
import kotlin.concurrent.thread

class DockerDevcontainerModelExtractorTest {
  private fun git(dir: File, vararg args: String) {
    // The name and email are passed with -c on each call, so commit works without any git
    // configuration on the machine; stderr is merged into stdout so that a single read consumes
    // all output.
    val process = ProcessBuilder(listOf("git", "-c", "user.name=t", "-c", "user.email=t@t") + args).directory(dir).redirectErrorStream(true).start()
    // The output is read to its end before waitFor, so the child process cannot stall on a full
    // output buffer.
    process.inputStream.readAllBytes()
    check(process.waitFor() == 0) { "git ${args.joinToString(" ")} failed" }
  }

  /** A bare repository whose one commit on main holds the given files. */
  private fun bareRepository(files: Map<String, String>): File {
    val work = Files.createTempDirectory("repo").toFile()
    // -b main creates the branch name the tests later ask for.
    git(work, "init", "-q", "-b", "main")
    files.forEach { (path, text) -> File(work, path).apply { parentFile.mkdirs() }.writeText(text) }
    git(work, "add", ".")
    git(work, "commit", "-q", "-m", "init")
    val bare = Files.createTempDirectory("bare").toFile()
    // Cloning into . fills the temp folder itself, and the resulting bare copy is what the
    // extractor fetches from.
    git(bare, "clone", "-q", "--bare", work.path, ".")
    return bare
  }

  private fun drained(pipe: DockerTerminalPipe.WithTty) = pipe.also {
    // Errors raised by the read are dropped by runCatching, so the daemon thread simply ends.
    thread(isDaemon = true) { runCatching { it.terminalOutput.readAllBytes() } }
  }

  @Test
  fun `devcontainer json is taken from a repository by sparse checkout`() = runBlocking {
    val bare = bareRepository(mapOf(".devcontainer/devcontainer.json" to """{ "name": "from-git", "image": "alpine" }""",
                                    "big.bin" to "not needed"))

    val pipe = drained(DockerTerminalPipe.WithTty())
    val result = DockerDevcontainerModelExtractor("file://${bare.path}", "main", emptyMap(), CliExecutor("git")).extract(pipe)!!
    assertEquals("from-git", result.model.name)
    assertEquals("alpine", result.model.image)
    // big.bin is absent from the working folder, which shows that the checkout brought in only the
    // devcontainer files.
    assertEquals(false, File(result.workingDir, "big.bin").exists())

    val missing = DockerDevcontainerModelExtractor("file://${bare.path}", "no-such-branch", emptyMap(), CliExecutor("git")).extract(drained(DockerTerminalPipe.WithTty()))
    // A branch that does not exist yields null rather than an exception.
    assertNull(missing)
    pipe.close()
  }

  @Test
  fun `compose files named beside devcontainer json are taken from the devcontainer folder`() = runBlocking {
    val bare = bareRepository(mapOf(".devcontainer/devcontainer.json" to """{ "dockerComposeFile": "docker-compose.yml", "service": "app" }""",
                                    ".devcontainer/docker-compose.yml" to "services:\n  app:\n    image: alpine\n"))

    val pipe = drained(DockerTerminalPipe.WithTty())
    val result = DockerDevcontainerModelExtractor("file://${bare.path}", "main", emptyMap(), CliExecutor("git")).extract(pipe)!!
    // remoteContextDir is the devcontainer folder inside the repository, and a compose file named
    // in devcontainer.json is given as a path under the local working folder.
    assertEquals(".devcontainer", result.remoteContextDir)
    assertEquals(listOf(File(result.workingDir, "docker-compose.yml").path), result.composeFiles)
    pipe.close()
  }
}
