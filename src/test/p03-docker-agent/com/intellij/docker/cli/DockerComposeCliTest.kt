/*
 * Points the compose path in DockerSettings at small shell scripts written to the temporary
 * folder, then checks what DockerComposeCli.getVersion returns or throws for each script.
 */
package com.intellij.docker.cli

import com.intellij.docker.DockerSettings
import com.intellij.execution.ExecutionException
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.nio.file.Path

class DockerComposeCliTest {
  @TempDir
  lateinit var folder: Path

  /**
   * Writes a /bin/sh script with the given body into the temporary folder, marks it executable and
   * returns its absolute path, ready to be stored as an executable setting.
   */
  private fun script(name: String, body: String): String {
    val file = folder.resolve(name).toFile()
    file.writeText("#!/bin/sh\n$body\n")
    file.setExecutable(true)
    return file.absolutePath
  }

  @Test
  fun `the compose version is read from the configured compose executable`() {
    // The scripts need /bin/sh, so the test is skipped rather than failed where it is absent.
    assumeTrue(File("/bin/sh").canExecute())
    Launcher.run(arrayOf(folder.toString())) {}
    val settings = DockerSettings.getInstance()
    // The script prints 2.29.1 only when its first two arguments are version --short, so the
    // expected value also proves those arguments are passed.
    settings.dockerComposePath = script("docker-compose", "[ \"\$1 \$2\" = \"version --short\" ] && echo 2.29.1")
    assertEquals("2.29.1", DockerComposeCli.getVersion())

    settings.dockerComposePath = script("failing-compose", "exit 3")
    // A nonzero exit and a clean exit with no output both end in ExecutionException.
    assertThrows<ExecutionException> { DockerComposeCli.getVersion() }
    settings.dockerComposePath = script("silent-compose", "exit 0")
    assertThrows<ExecutionException> { DockerComposeCli.getVersion() }
  }
}
