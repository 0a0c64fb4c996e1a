/*
 * Builds the build-section fragments into a FragmentsBuilder and resets every fragment from one
 * configuration. It then checks the build command preview and what the fragments write back into
 * an empty configuration. resetFrom runs before prepareBuildCliBuilder, because the preview is
 * expected to show the values just loaded.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.execution.ui.utils.FragmentsBuilder
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** The build section of a Dockerfile run configuration's editor: its fragments read a configuration, preview the build command and write it back. */
class DockerBuildSettingsFragmentsTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `the build fragments preview the configured build and apply the tags and BuildKit back`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val ui = DockerBuildSettingsFragments(report.project!!)
    val builder = FragmentsBuilder<DockerDeploymentConfiguration>("Docker", "docker")
    ui.createFragments(builder)
    val fragments = builder.build()
    val model = DockerDeploymentConfiguration().apply {
      sourceFilePath = "Dockerfile"
      allImageTagsJoined = "app:1, app:latest"
      buildArgs = listOf(DockerEnvVarImpl("VERSION", "2"))
      isBuildKitEnabled = true
    }
    fragments.forEach { it.resetFrom(model) }

    val preview = ui.prepareBuildCliBuilder()
    assertTrue(preview.isEnableBuildKit)
    val args = preview.build()
    // Only the last seven arguments are compared. The comma-separated tags split into one -t each
    // with spaces trimmed, the build argument becomes VERSION=2, and the context . ends the list;
    // earlier arguments are not checked.
    assertEquals(listOf("-t", "app:1", "-t", "app:latest", "--build-arg", "VERSION=2", "."), args.subList(args.size - 7, args.size), args.toString())

    val applied = DockerDeploymentConfiguration()
    fragments.forEach { it.applyTo(applied) }
    // The tags are written back in the same joined form, with the comma and space.
    assertEquals("app:1, app:latest", applied.allImageTagsJoined)
    assertTrue(applied.isBuildKitEnabled)
  }
}
