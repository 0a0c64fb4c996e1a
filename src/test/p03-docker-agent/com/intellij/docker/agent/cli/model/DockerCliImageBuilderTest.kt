/*
 * Checks DockerCliImageBuilder, which runs docker build through the command line and reads the
 * image id and tag from its output. It also checks the argument list that imageBuildArgs makes
 * from a deployment config. The fake docker is a shell script that saves its arguments to a file
 * named args before running the test's body, so a test can check both the parsed result and the
 * exact command line.
 */
package com.intellij.docker.agent.cli.model

import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.progress.DockerImageBuilderResult
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.cli.CliExecutor
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.File
import java.nio.file.Files

class DockerCliImageBuilderTest {
  private val dir: File = Files.createTempDirectory("build").toFile()

  private fun fakeDocker(body: String): DockerCli {
    val script = File(dir, "docker").apply {
      // Each run overwrites args, so the file always holds the most recent run's arguments.
      writeText("#!/bin/sh\necho \"${'$'}@\" > \"${dir.path}/args\"\n$body\n")
      setExecutable(true)
    }
    return object : CliExecutor(script.path), DockerCli {}
  }

  private val config = object : DockerAgentDeploymentConfig {
    override fun getFile() = File(dir, "Dockerfile")
    override fun getCustomContextFolder() = dir
    // The blank second tag must not appear in the command, as the assertion on args shows.
    override fun getImageTags() = arrayOf("demo:1.0", " ")
    override fun getBuildArgs(): Array<DockerEnvVar> = arrayOf(DockerEnvVarImpl("VERSION", "2"))
    // --bogus is not a known option, and the test expects it to cause the whole custom option list
    // to be dropped.
    override fun getCustomBuildOptions() = arrayOf("--no-cache", "-m", "1k", "--bogus")
  }

  @Test
  fun `builds with the docker command line and reads the image id and tag`() = runBlocking {
    // BuildKit progress goes to standard error. The id comes from the writing image line, cut to
    // twelve characters, and the tag from the naming to line without the docker.io/library/
    // prefix.
    val docker = fakeDocker("""
      echo '#5 exporting layers done' >&2
      echo '#6 writing image sha256:0123456789abcdef0123456789abcdef done' >&2
      echo '#6 naming to docker.io/library/demo:1.0 done' >&2
    """.trimIndent())
    val result = DockerCliImageBuilder(docker, listOf("build") + config.imageBuildArgs(), workingDirectory = dir.path).build()
    assertEquals(DockerImageBuilderResult("0123456789ab", "demo:1.0"), result)
    // the invalid custom options are dropped as a whole
    assertEquals("build -f ${dir.path}/Dockerfile -t demo:1.0 --build-arg VERSION=2 ${dir.path}", File(dir, "args").readText().trim())
  }

  @Test
  fun `valid custom options come first and a git url replaces the context`() {
    val options = object : DockerAgentDeploymentConfig {
      override fun getCustomBuildOptions() = arrayOf("-m", "1k", "--pull")
    }
    // -m 1k becomes --memory 1024, and a URL passed as the context takes the folder's place at the
    // end.
    assertEquals(listOf("--memory", "1024", "--pull", "https://example.com/repo.git"), options.imageBuildArgs("https://example.com/repo.git"))
  }

  @Test
  fun `legacy builder output and failures`() = runBlocking {
    // The legacy builder prints Successfully built and Successfully tagged lines on standard
    // output, and the id and tag are read from those.
    val legacy = fakeDocker("echo 'Successfully built fedcba987654'\necho 'Successfully tagged old:latest'")
    assertEquals(DockerImageBuilderResult("fedcba987654", "old:latest"), DockerCliImageBuilder(legacy, listOf("build", ".")).build())
    val failing = fakeDocker("echo 'failed to solve' >&2\nexit 2")
    // A non-zero exit throws ApiTaskException whose message gives the exit code, not the standard
    // error text.
    val error = assertThrows<ApiTaskException> { runBlocking { DockerCliImageBuilder(failing, listOf("build", ".")).build() } }
    assertEquals("Image build failed with exit code 2", error.message)
  }
}
