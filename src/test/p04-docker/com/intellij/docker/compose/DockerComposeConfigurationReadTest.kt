/*
 * Reads the services of compose files in two ways: a direct YAML parse, and the configuration
 * provider that runs the configured docker-compose tool. Each test first starts the IDE host on a
 * temp folder through Launcher and fails with the host's report lines if anything failed. The
 * second test swaps in a shell script as the tool and records each of its calls. It restores the
 * saved tool path in finally, so later tests see the real setting.
 */
package com.intellij.docker.compose

import com.intellij.docker.DockerSettings
import com.intellij.docker.agent.util.getServiceNames
import com.intellij.docker.compose.configuration.beans.parse.DockerComposeFileConfigurationProvider
import com.intellij.docker.compose.configuration.beans.parse.PureDockerComposeConfigurationParser
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class DockerComposeConfigurationReadTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `the services of a compose file are read`() {
    // Launcher.run opens the temp folder as a project; report.failures must be empty, and the
    // report's lines become the assertion message.
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val file = folder.resolve("docker-compose.yml")
    Files.writeString(file, """
      services:
        web:
          image: nginx:1.25
          ports:
            - "8080:80"
        db:
          image: postgres:16
          volumes:
            - ./data:/var/lib/postgresql/data
    """.trimIndent())

    val configuration = PureDockerComposeConfigurationParser.getCachingInstance().parseBean(file.toString())

    // Only the keys under services count, so the ports and volumes entries do not affect the
    // result.
    assertEquals(setOf("web", "db"), configuration.getServiceNames())
  }

  @Test
  fun `a compose file's services are read through docker-compose config with its profiles, or from the file when the tool fails`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val file = folder.resolve("docker-compose.yml")
    Files.writeString(file, "services:\n  web:\n    image: nginx:1.25\n")
    val envFile = folder.resolve("dev.env")
    Files.writeString(envFile, "TAG=1.25\n")
    val calls = folder.resolve("calls.log")
    // stands in for docker-compose: lists the profile "debug", and its merged config holds the debug-only service when that profile is on
    val tool = folder.resolve("docker-compose")
    // The ${'$'} form puts a literal $ into the Kotlin string, so the script sees $* while $calls
    // is filled in by Kotlin as the log path.
    Files.writeString(tool, """
      #!/bin/sh
      echo "${'$'}*" >> $calls
      case "${'$'}*" in
        *--profiles) echo debug ;;
        *"--profile debug config") printf 'services:\n  web:\n    image: nginx:1.25\n  tools:\n    image: busybox\n' ;;
        *) exit 1 ;;
      esac
    """.trimIndent() + "\n")
    // Without the execute bit the provider could not launch the script.
    tool.toFile().setExecutable(true)
    val settings = DockerSettings.getInstance()
    val saved = settings.dockerComposePath
    try {
      settings.dockerComposePath = tool.toString()
      // The assertion below traces the calls. The provider first runs "config --profiles" to list
      // profiles, then runs "config" again with the listed profile switched on, and both calls
      // carry the file and the env file. The second call's output, web plus tools, gives the
      // service set.
      val configuration = DockerComposeFileConfigurationProvider.getInstance().getConfigFor(listOf(file.toString()), null, envFile.toString())
      assertEquals(setOf("web", "tools"), configuration.getServiceNames())
      assertEquals(listOf("--file $file --env-file $envFile config --profiles", "--file $file --env-file $envFile --profile debug config"),
                   Files.readAllLines(calls))

      // From here the tool fails on every call with a message on stderr, and the provider still
      // returns db by reading compose.yml itself.
      Files.writeString(tool, "#!/bin/sh\necho 'no such command' >&2\nexit 1\n")
      val other = folder.resolve("compose.yml")
      Files.writeString(other, "services:\n  db:\n    image: postgres:16\n")
      assertEquals(setOf("db"), DockerComposeFileConfigurationProvider.getInstance().getServices(listOf(other.toString())))
    }
    finally {
      // This runs even when an assertion fails, so the swapped-in script never stays as the
      // configured tool.
      settings.dockerComposePath = saved
    }
  }
}
